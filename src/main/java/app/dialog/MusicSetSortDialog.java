/*
 * A sort menu built from, and saved back to, the preferences of one song set. Settings are looked
 * up by the set id together with the forSelect flag. The song picker's sort is therefore stored
 * apart from the set's normal sort. createMenuItems marks the stored style as selected. A pick is
 * mapped back to a style string and a reverse flag, saved, then announced so the set's screens
 * reload. The set and flag travel in the fragment arguments, so a recreated dialog can rebuild
 * them in restoreState.
 */
package app.dialog;

import android.os.Bundle;

import audio.mp3.free.music.player.R;

import app.config.MusicPreferences;

import com.prisario.music.entity.MusicSet;

import base.MenuDialog;

import event.MusicSetEvent;

import player.PlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort menu for the songs of one set. The choice goes to that set's own sort style and reverse
 * settings; a user playlist (positive id) also offers its own order ("custom").
 */
public class MusicSetSortDialog extends SortDialogBase {

    /**
     * Read by createMenuItems and save, so restoreState must have filled it from the arguments
     * before either runs.
     */
    private MusicSet musicSet;
    /** True for the song picker's own sort of the set, which its list keeps apart. */
    private boolean forSelect;

    public static MusicSetSortDialog newInstance(MusicSet musicSet) {
        // Without the flag the dialog edits the set's normal sort, not the picker's.
        return newInstance(musicSet, false);
    }

    public static MusicSetSortDialog newInstance(MusicSet musicSet, boolean forSelect) {
        MusicSetSortDialog dialog = new MusicSetSortDialog();
        Bundle bundle = new Bundle();
        // Kept in the arguments rather than only in fields, so they survive the fragment being
        // recreated.
        bundle.putParcelable("set", musicSet);
        bundle.putBoolean("forSelect", forSelect);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void restoreState(Bundle arguments) {
        musicSet = arguments.getParcelable("set");
        forSelect = arguments.getBoolean("forSelect");
    }

    @Override
    protected List createMenuItems() {
        int setId = musicSet.getId();
        // Both the style and the reverse flag are read per set id and per forSelect.
        String sort = MusicPreferences.getInstance().resolveSortStyle(setId, forSelect);
        boolean reverse = MusicPreferences.getInstance().isSortReverse(setId, forSelect);
        List menuItems = new ArrayList<>();
        if (setId > 0) {
            menuItems.add(SortMenuItem.createSelectable(R.string.sort_default, "custom".equals(sort)).setIcon(R.drawable.vector_menu_playlist_sort_default));
        }
        // Only the two title items look at the reverse flag. The other styles are marked by style
        // alone, so "artist" stays marked whether or not reverse is set.
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_title, "title".equals(sort) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_title_reverse, "title".equals(sort) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_artist, "artist".equals(sort)).setIcon(R.drawable.vector_menu_item_artist));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_album, "album".equals(sort)).setIcon(R.drawable.vector_menu_item_album));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_duration, "duration".equals(sort)).setIcon(R.drawable.vector_menu_sort_track_number));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_add_time, "date".equals(sort)).setIcon(R.drawable.vector_menu_sort_date));
        // Not selectable: this item flips the direction of whatever style is stored.
        menuItems.add(SortMenuItem.create(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return menuItems;
    }

    @Override
    protected void onMenuItemSelected(MenuDialog.MenuAction menuItem) {
        // Closes first, allowing state loss, so a pick made while the dialog's state is already
        // saved does not fail.
        dismissAllowingStateLoss();
        int id = menuItem.getTitleId();
        if (id == R.string.sort_default) {
            // Every pick except "title reverse" saves reverse as false, so choosing a style also
            // clears an earlier reverse-all.
            save("custom", false);
        } else if (id == R.string.sort_title) {
            save("title", false);
        } else if (id == R.string.sort_title_reverse) {
            save("title", true);
        } else if (id == R.string.sort_artist) {
            save("artist", false);
        } else if (id == R.string.sort_album) {
            save("album", false);
        } else if (id == R.string.sort_duration) {
            save("duration", false);
        } else if (id == R.string.sort_add_time) {
            save("date", false);
        } else if (id == R.string.sort_reverse_all) {
            // A null style keeps the stored one and only flips the flag, e.g. stored false becomes
            // true.
            save(null, !MusicPreferences.getInstance().isSortReverse(musicSet.getId(), forSelect));
        }
    }

    private void save(String style, boolean reverse) {
        int setId = musicSet.getId();
        if (style != null) {
            // Skipped for reverse-all, which leaves the style untouched.
            MusicPreferences.getInstance().setSortStyleFor(setId, style, forSelect);
        }
        MusicPreferences.getInstance().setSortReverse(setId, reverse, forSelect);
        // The set's screens pick up the new sort type, then the lists reload.
        PlayerManager.getInstance().postEvent(new MusicSetEvent(musicSet, musicSet));
        PlayerManager.getInstance().notifyDataChanged();
    }
}

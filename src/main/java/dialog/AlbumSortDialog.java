/*
 * Builds the album list's sort menu from the stored sort style and reverse flag, and stores the
 * chosen item back through storeSort. The getNameStyle, getSortStyle, isSortReverse and storeSort
 * hooks let ArtistSortDialog reuse the same menu over the artist settings. After storing, the
 * player is told to refresh so lists re-sort.
 */
package dialog;

import audio.mp3.free.music.player.R;

import app.config.MusicPreferences;

import app.dialog.SortDialogBase;

import base.MenuDialog;

import player.PlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort menu of the album list: by album name (either way), by the album's artist, by number of
 * songs or by date added, or just reversed. The choice goes to the album sort settings.
 * {@link ArtistSortDialog} is the same menu over the artist settings.
 */
public class AlbumSortDialog extends SortDialogBase {

    public static AlbumSortDialog newInstance() {
        return new AlbumSortDialog();
    }

    /** The stored style of the name order, the default ("album" here). */
    protected String getNameStyle() {
        // Style stored by the two name items; a subclass returning "artist" also drops the
        // separate artist item.
        return "album";
    }

    protected String getSortStyle() {
        return MusicPreferences.getInstance().getAlbumSortStyle();
    }

    protected boolean isSortReverse() {
        return MusicPreferences.getInstance().isAlbumSortReverse();
    }

    protected void storeSort(String style, boolean reverse) {
        // A null style keeps the stored style, so reverse-all flips only the direction.
        if (style != null) {
            MusicPreferences.getInstance().setAlbumSortStyle(style);
        }
        MusicPreferences.getInstance().setAlbumSortReverse(reverse);
    }

    @Override
    protected List createMenuItems() {
        String sort = getSortStyle();
        boolean reverse = isSortReverse();
        String name = getNameStyle();
        List menuItems = new ArrayList<>();
        // Each name item is marked only when the direction also matches, e.g. style "album" with
        // reverse true marks the second item.
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_title, name.equals(sort) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_title_reverse, name.equals(sort) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        if (!"artist".equals(name)) {
            menuItems.add(SortMenuItem.createSelectable(R.string.sort_artist, "artist".equals(sort)).setIcon(R.drawable.vector_menu_item_artist));
        }
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_track_number, "amount".equals(sort)).setIcon(R.drawable.vector_menu_sort_track_number));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_add_time, "date".equals(sort)).setIcon(R.drawable.vector_menu_sort_date));
        // Reverse-all has no mark, as it applies on top of any style.
        menuItems.add(SortMenuItem.create(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return menuItems;
    }

    @Override
    protected void onMenuItemSelected(MenuDialog.MenuAction menuItem) {
        // Closes first; allowing state loss lets it close even after the host has saved its state.
        dismissAllowingStateLoss();
        int id = menuItem.getTitleId();
        if (id == R.string.sort_title) {
            save(getNameStyle(), false);
        } else if (id == R.string.sort_title_reverse) {
            save(getNameStyle(), true);
        } else if (id == R.string.sort_artist) {
            save("artist", false);
        } else if (id == R.string.sort_track_number) {
            save("amount", false);
        } else if (id == R.string.sort_add_time) {
            save("date", false);
        } else if (id == R.string.sort_reverse_all) {
            // Other items reset reverse to false; this one negates the current flag.
            save(null, !isSortReverse());
        }
    }

    private void save(String style, boolean reverse) {
        storeSort(style, reverse);
        // Stored order is read elsewhere, so lists are told to reload after each change.
        PlayerManager.getInstance().notifyDataChanged();
    }
}

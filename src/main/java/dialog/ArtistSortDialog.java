package dialog;

import audio.mp3.free.music.player.R;

import app.config.MusicPreferences;

import app.dialog.SortDialogBase;

import base.MenuDialog;

import player.PlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort menu of the artist list: by artist name (either way), by number of songs or by date added,
 * or just reversed. The choice goes to the artist sort settings, which the library reads for the
 * artist sets (the folder list has its own menu, SortArtistDialog).
 */
public class ArtistSortDialog extends SortDialogBase {

    public static ArtistSortDialog newInstance() {
        return new ArtistSortDialog();
    }

    @Override
    protected List createMenuItems() {
        String sort = MusicPreferences.getInstance().getArtistSortStyle();
        boolean reverse = MusicPreferences.getInstance().isArtistSortReverse();
        List menuItems = new ArrayList<>();
        // "artist" is the name order (the stored default).
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_title, "artist".equals(sort) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_title_reverse, "artist".equals(sort) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_track_number, "amount".equals(sort)).setIcon(R.drawable.vector_menu_sort_track_number));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_add_time, "date".equals(sort)).setIcon(R.drawable.vector_menu_sort_date));
        menuItems.add(SortMenuItem.create(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return menuItems;
    }

    @Override
    protected void onMenuItemSelected(MenuDialog.MenuAction menuItem) {
        dismissAllowingStateLoss();
        int id = menuItem.getTitleId();
        if (id == R.string.sort_title) {
            save("artist", false);
        } else if (id == R.string.sort_title_reverse) {
            save("artist", true);
        } else if (id == R.string.sort_track_number) {
            save("amount", false);
        } else if (id == R.string.sort_add_time) {
            save("date", false);
        } else if (id == R.string.sort_reverse_all) {
            save(null, !MusicPreferences.getInstance().isArtistSortReverse());
        }
    }

    private void save(String style, boolean reverse) {
        if (style != null) {
            MusicPreferences.getInstance().setArtistSortStyle(style);
        }
        MusicPreferences.getInstance().setArtistSortReverse(reverse);
        PlayerManager.getInstance().notifyDataChanged();
    }
}

/*
 * Sort menu for playlists, stored under "playlist_sort" (default "default") and
 * "playlist_sort_reverse" (default false) in MusicPreferences. The menu shows the current choice
 * as checked. Each selection writes both keys, or only the flag for reverse-all, and then asks
 * PlayerManager to notify listeners that data changed.
 */
package app.dialog;

import audio.mp3.free.music.player.R;

import app.config.MusicPreferences;

import base.MenuDialog;

import player.PlayerManager;

import java.util.ArrayList;
import java.util.List;

public class SortPlaylistDialog extends SortDialogBase {
    public static SortPlaylistDialog newInstance() {
        return new SortPlaylistDialog();
    }

    @Override
    protected List createMenuItems() {
        String sort = MusicPreferences.getInstance().getString("playlist_sort", "default");
        boolean reverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);
        List menuItems = new ArrayList<>();
        // The default entry is checked whenever the style is "default", whatever the reverse flag.
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_default, "default".equals(sort)).setIcon(R.drawable.vector_menu_playlist_sort_default));
        // Only the name style has separate ascending and reversed entries. Date and amount are
        // checked by style alone.
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_title, "name".equals(sort) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_title_reverse, "name".equals(sort) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_add_time, "date".equals(sort)).setIcon(R.drawable.vector_menu_sort_date));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_track_number, "amount".equals(sort)).setIcon(R.drawable.vector_menu_sort_track_number));
        menuItems.add(SortMenuItem.create(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return menuItems;
    }

    @Override
    protected void onMenuItemSelected(MenuDialog.MenuAction menuItem) {
        dismissAllowingStateLoss();
        int id = menuItem.getTitleId();
        // Every explicit style choice except title-reverse resets the reverse flag to false.
        if (id == R.string.sort_default) {
            saveSortOrder("default", false);
        } else if (id == R.string.sort_title) {
            saveSortOrder("name", false);
        } else if (id == R.string.sort_title_reverse) {
            saveSortOrder("name", true);
        } else if (id == R.string.sort_track_number) {
            saveSortOrder("amount", false);
        } else if (id == R.string.sort_add_time) {
            saveSortOrder("date", false);
        } else if (id == R.string.sort_reverse_all) {
            // Reverse-all flips the stored flag and keeps the style. For example, "amount" not
            // reversed becomes "amount" reversed.
            saveSortOrder(null, !MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false));
        }
    }

    private void saveSortOrder(String sortStyle, boolean reverse) {
        // A null style leaves "playlist_sort" unchanged.
        if (sortStyle != null) {
            MusicPreferences.getInstance().putString("playlist_sort", sortStyle);
        }
        MusicPreferences.getInstance().putBoolean("playlist_sort_reverse", reverse);
        PlayerManager.getInstance().notifyDataChanged();
    }
}

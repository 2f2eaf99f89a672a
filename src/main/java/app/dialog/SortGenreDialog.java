/*
 * Sort menu for genres, stored under "genre_sort" (default "genres") and "genre_sort_reverse"
 * (default false) in MusicPreferences. Each selection writes these keys and then asks
 * PlayerManager to notify listeners that data changed.
 */
package app.dialog;

import audio.mp3.free.music.player.R;

import app.config.MusicPreferences;

import base.MenuDialog;

import player.PlayerManager;

import java.util.ArrayList;
import java.util.List;

public class SortGenreDialog extends SortDialogBase {
    public static SortGenreDialog newInstance() {
        return new SortGenreDialog();
    }

    @Override
    protected List createMenuItems() {
        String sort = MusicPreferences.getInstance().getString("genre_sort", "genres");
        boolean reverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
        List menuItems = new ArrayList<>();
        // The style "genres" is the by-name order. Whether the ascending or the reversed entry is
        // checked depends on the reverse flag.
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_title, "genres".equals(sort) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_title_reverse, "genres".equals(sort) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        // The track-number entry maps to the "music_count" style and is checked regardless of the
        // reverse flag.
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_track_number, "music_count".equals(sort)).setIcon(R.drawable.vector_menu_sort_track_number));
        menuItems.add(SortMenuItem.create(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return menuItems;
    }

    @Override
    protected void onMenuItemSelected(MenuDialog.MenuAction menuItem) {
        dismissAllowingStateLoss();
        int id = menuItem.getTitleId();
        if (id == R.string.sort_title) {
            saveSortOrder("genres", false);
        } else if (id == R.string.sort_title_reverse) {
            saveSortOrder("genres", true);
        } else if (id == R.string.sort_track_number) {
            saveSortOrder("music_count", false);
        } else if (id == R.string.sort_reverse_all) {
            // Reverse-all keeps the style and flips the flag. Starting from the defaults "genres"
            // and false, the result is "genres" and true, which then shows the title-reverse entry
            // as checked.
            saveSortOrder(null, !MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false));
        }
    }

    private void saveSortOrder(String sortStyle, boolean reverse) {
        // A null style leaves "genre_sort" unchanged, while the reverse flag is always written.
        if (sortStyle != null) {
            MusicPreferences.getInstance().putString("genre_sort", sortStyle);
        }
        MusicPreferences.getInstance().putBoolean("genre_sort_reverse", reverse);
        PlayerManager.getInstance().notifyDataChanged();
    }
}

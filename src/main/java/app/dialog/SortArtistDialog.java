/*
 * Sort menu that reads and writes the folder sort style and reverse flag in MusicPreferences.
 * These preferences are kept separately for ActivityMusicSelect hosts and for other hosts.
 * createMenuItems sets fromMusicSelect, which onMenuItemSelected and saveSortOrder then rely on,
 * so it must run before any selection. Each selection writes the preferences and asks
 * PlayerManager to notify listeners of changed data.
 */
package app.dialog;

import audio.mp3.free.music.player.R;

import app.config.MusicPreferences;

import com.prisario.music.activity.ActivityMusicSelect;

import base.MenuDialog;

import player.PlayerManager;

import java.util.ArrayList;
import java.util.List;

public class SortArtistDialog extends SortDialogBase {

    /**
     * This flag chooses which preference pair is used. It is set only in createMenuItems.
     */
    private boolean fromMusicSelect;

    public static SortArtistDialog newInstance() {
        return new SortArtistDialog();
    }

    @Override
    protected List createMenuItems() {
        fromMusicSelect = activity instanceof ActivityMusicSelect;
        String sort = MusicPreferences.getInstance().getFolderSortStyle(fromMusicSelect);
        boolean reverse = MusicPreferences.getInstance().isFolderSortReverse(fromMusicSelect);
        List menuItems = new ArrayList<>();
        // The name entries are checked according to the reverse flag. The amount and date entries
        // are checked by style alone, whatever the reverse flag.
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_title, "name".equals(sort) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_title_reverse, "name".equals(sort) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_track_number, "amount".equals(sort)).setIcon(R.drawable.vector_menu_sort_track_number));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_add_time, "date".equals(sort)).setIcon(R.drawable.vector_menu_sort_date));
        // Reverse-all has no checked state.
        menuItems.add(SortMenuItem.create(R.string.sort_reverse_all).setIcon(R.drawable.vector_menu_sort_reverse));
        return menuItems;
    }

    @Override
    protected void onMenuItemSelected(MenuDialog.MenuAction menuItem) {
        dismissAllowingStateLoss();
        int id = menuItem.getTitleId();
        if (id == R.string.sort_title) {
            saveSortOrder("name", false);
        } else if (id == R.string.sort_title_reverse) {
            saveSortOrder("name", true);
        } else if (id == R.string.sort_track_number) {
            saveSortOrder("amount", false);
        } else if (id == R.string.sort_add_time) {
            saveSortOrder("date", false);
        } else if (id == R.string.sort_reverse_all) {
            // Passing a null style keeps the stored style and flips only the flag. For example,
            // "date" not reversed becomes "date" reversed.
            saveSortOrder(null, !MusicPreferences.getInstance().isFolderSortReverse(fromMusicSelect));
        }
    }

    private void saveSortOrder(String sortOrder, boolean isReverseOrder) {
        // A null style leaves the stored style untouched, while the reverse flag is always
        // written.
        if (sortOrder != null) {
            MusicPreferences.getInstance().setFolderSortStyle(sortOrder, fromMusicSelect);
        }
        MusicPreferences.getInstance().setFolderSortReverse(isReverseOrder, fromMusicSelect);
        PlayerManager.getInstance().notifyDataChanged();
    }
}

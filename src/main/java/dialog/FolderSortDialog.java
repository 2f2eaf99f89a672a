package dialog;

import audio.mp3.free.music.player.R;

import app.config.MusicPreferences;

import app.dialog.SortDialogBase;

import base.MenuDialog;

import player.PlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort menu of the folder tab (AlbumFragment and its overflow menu). Its choice goes to the
 * folder sort style and reverse settings of the library; the music-select screen keeps its own
 * pair and sorts through its own menu.
 */
public class FolderSortDialog extends SortDialogBase {

    /** The library's pair, not the music-select screen's. */
    private static final boolean FROM_MUSIC_SELECT = false;

    public static FolderSortDialog newInstance() {
        return new FolderSortDialog();
    }

    @Override
    protected List createMenuItems() {
        String sort = MusicPreferences.getInstance().getFolderSortStyle(FROM_MUSIC_SELECT);
        boolean reverse = MusicPreferences.getInstance().isFolderSortReverse(FROM_MUSIC_SELECT);
        List menuItems = new ArrayList<>();
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_title, "name".equals(sort) && !reverse).setIcon(R.drawable.vector_menu_sort_a_z));
        menuItems.add(SortMenuItem.createSelectable(R.string.sort_title_reverse, "name".equals(sort) && reverse).setIcon(R.drawable.vector_menu_sort_z_a));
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
            save("name", false);
        } else if (id == R.string.sort_title_reverse) {
            save("name", true);
        } else if (id == R.string.sort_track_number) {
            save("amount", false);
        } else if (id == R.string.sort_add_time) {
            save("date", false);
        } else if (id == R.string.sort_reverse_all) {
            // No style: the current one stays and only the order flips.
            save(null, !MusicPreferences.getInstance().isFolderSortReverse(FROM_MUSIC_SELECT));
        }
    }

    private void save(String style, boolean reverse) {
        if (style != null) {
            MusicPreferences.getInstance().setFolderSortStyle(style, FROM_MUSIC_SELECT);
        }
        MusicPreferences.getInstance().setFolderSortReverse(reverse, FROM_MUSIC_SELECT);
        // The lists reload once both values are written.
        PlayerManager.getInstance().notifyDataChanged();
    }
}

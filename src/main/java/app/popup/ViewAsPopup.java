package app.popup;

import audio.mp3.free.music.player.R;

import app.config.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

import basepopup.BaseMenuPopup;
import basepopup.EditMenuItem;

import event.MusicSetEvent;

import player.PlayerManager;

/**
 * "View as" menu of a set list (albums, artists, genres): list or grid. The choice is saved as
 * that category's view-as preference (0 list, 1 grid), and the category's list relays itself out.
 */
public class ViewAsPopup extends BaseMenuPopup {

    private final int setType;

    public ViewAsPopup(BaseActivity activity, int setType) {
        super(activity, false);
        this.setType = setType;
        setup();
    }

    @Override
    protected List getItems() {
        boolean grid = MusicPreferences.getInstance().getViewAs(setType) == 1;
        List<EditMenuItem> items = new ArrayList<>();
        // The radio icon marks the mode now in use.
        items.add(EditMenuItem.create(R.string.view_as_list).setIcon(grid ? R.drawable.vector_menu_radio_off : R.drawable.vector_menu_radio_on));
        items.add(EditMenuItem.create(R.string.view_as_grid).setIcon(grid ? R.drawable.vector_menu_radio_on : R.drawable.vector_menu_radio_off));
        return items;
    }

    @Override
    protected void onItemClick(EditMenuItem item) {
        dismiss();
        int viewAs = item.getTitleId() == R.string.view_as_grid ? 1 : 0;
        if (viewAs == MusicPreferences.getInstance().getViewAs(setType)) {
            return;
        }
        MusicPreferences.getInstance().setViewAs(setType, viewAs);
        // AlbumFragment rebuilds its layout on a MusicSetEvent for its category.
        MusicSet category = new MusicSet(setType);
        PlayerManager.getInstance().postEvent(new MusicSetEvent(category, category));
    }
}

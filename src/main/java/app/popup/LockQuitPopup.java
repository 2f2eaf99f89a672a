/*
 * Two-item menu for a BaseLockActivity that either opens the activity's unlock dialog or asks,
 * through ActionGuard.confirmExit, before running AppExitHelper's exit.
 */
package app.popup;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.BaseLockActivity;
import com.prisario.music.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import basepopup.BaseMenuPopup;
import basepopup.EditMenuItem;

import exit.AppExitHelper;

import app.config.ActionGuard;

public class LockQuitPopup extends BaseMenuPopup {

    public LockQuitPopup(BaseActivity activity) {
        super(activity, true);
    }

    @Override
    protected List getItems() {
        List<EditMenuItem> items = new ArrayList<>(2);
        items.add(EditMenuItem.create(R.string.lock_dialog_title));
        items.add(EditMenuItem.create(R.string.adv_quit));
        return items;
    }

    @Override
    protected void onItemClick(EditMenuItem item) {
        dismiss();
        // Items are told apart by their title string id. The unlock branch casts activity to
        // BaseLockActivity, so this popup must be built with one.
        if (item.getTitleId() == R.string.lock_dialog_title) {
            ((BaseLockActivity) activity).showUnlockDialog();
        } else if (item.getTitleId() == R.string.adv_quit) {
            // Exit goes through ActionGuard.confirmExit rather than being called directly.
            ActionGuard.confirmExit(activity, () -> new AppExitHelper().exit());
        }
    }
}

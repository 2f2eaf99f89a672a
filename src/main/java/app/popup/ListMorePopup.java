/*
 * Menu popup over a caller-supplied item list. It dismisses itself and forwards the chosen
 * EditMenuItem to an ItemClickListener, and it is placed top-right (top-left in RTL), shifted
 * above the anchor.
 */
package app.popup;

import android.view.Gravity;
import android.view.View;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;

import java.util.List;

import basepopup.BaseMenuPopup;
import basepopup.EditMenuItem;

import util.ContextUtil;
import util.DensityUtil;
import util.ListUtil;

import listener.ItemClickListener;

public class ListMorePopup extends BaseMenuPopup {
    private final ItemClickListener listener;
    private final List items;

    public ListMorePopup(BaseActivity activity, List items, ItemClickListener listener) {
        super(activity, false);
        this.items = items;
        this.listener = listener;
        setup();
    }

    @Override
    protected List getItems() {
        return this.items;
    }

    @Override
    protected void onItemClick(EditMenuItem item) {
        dismiss();
        // A menu pick has no view or position, so null and 0 are passed.
        listener.onItemClick(item, null, 0);
    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP | (ContextUtil.isRtl(activity) ? Gravity.LEFT : Gravity.RIGHT);
    }

    @Override
    protected int[] getPopupOffset(View anchor) {
        // The offset rises by 48 dp per item plus 10. Three items at 2x density give 298, so an
        // anchor at y 1000 yields 702; x is reset to 0.
        int yAxis = DensityUtil.dp2px(activity, 48) * ListUtil.size(items) + 10;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        location[0] = 0;
        location[1] -= yAxis;
        return location;
    }
}

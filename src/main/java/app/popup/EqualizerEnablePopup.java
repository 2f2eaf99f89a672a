/*
 * Popup shown 8 dp below an anchor view on a rounded background in the given color. Before
 * showing, it either scrolls the anchor's nearest upward-scrollable ancestor to its top when the
 * anchor sits above the screen, or posts an EqualizerFragment event through PlayerManager,
 * depending on scrollToTop.
 */
package app.popup;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;

import equalizer.EqualizerFragment;

import basepopup.BasePopupWindow;

import util.ColorUtil;
import util.ContextUtil;
import util.DensityUtil;

import player.PlayerManager;

public class EqualizerEnablePopup extends BasePopupWindow {
    private final int color;
    private final boolean scrollToTop;

    public EqualizerEnablePopup(BaseActivity activity, int color, boolean scrollToTop) {
        super(activity, true);
        this.color = color;
        this.scrollToTop = scrollToTop;
    }

    @Override
    protected int getAnimStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popup_enable_equalizer;
    }

    @Override protected Drawable getBackgroundDrawable() {
        // Corner radius is 4 dp, filled with the color passed to the constructor.
        return ColorUtil.createRoundDrawable(DensityUtil.dp2px(activity, 4), color);
    }

    @Override
    protected boolean isFocusable() {
        return true;
    }

    @Override
    protected boolean isClippable() {
        return false;
    }

    /**
     * When asked to scroll, and the anchor is above the screen top, the nearest ancestor that can
     * scroll up is scrolled to its top. If none is found, the popup shows at once. Otherwise the
     * equalizer fragment is dispatched first.
     */
    @Override protected void showAtAnchor(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        if (scrollToTop) {
            if (location[1] < 0) {
                View view = anchor;
                // Walks up the parents until one can still scroll up (canScrollVertically(-1));
                // reaching a parent that is not a View ends the walk.
                do {
                    ViewParent parent = view.getParent();
                    if (!(parent instanceof View)) {
                        // In RTL the x offset is minus the anchor's width; both show calls use the
                        // same offsets.
                        popupWindow.showAsDropDown(anchor, ContextUtil.isRtl(activity) ? -anchor.getWidth() : 0, DensityUtil.dp2px(activity, 8));
                        return;
                    }
                    view = (View) parent;
                } while (!view.canScrollVertically(-1));
                view.scrollTo(0, 0);
            }
        } else {
            PlayerManager.getInstance().postEvent(new EqualizerFragment());
        }
        popupWindow.showAsDropDown(anchor, ContextUtil.isRtl(activity) ? -anchor.getWidth() : 0, DensityUtil.dp2px(activity, 8));
    }
}

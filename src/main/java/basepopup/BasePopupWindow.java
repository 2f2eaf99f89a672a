package basepopup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import skin.ThemeManager;

/**
 * Base of the app's popups: a PopupWindow whose content comes from {@link #getLayoutId()} and
 * whose look and behaviour come from a few hooks (background, animation, focus, clipping), read
 * each time it is shown. {@link #showAtAnchor} places it; by default it drops down from the
 * anchor. A touch outside closes it.
 */
public abstract class BasePopupWindow {

    protected final Activity activity;
    protected final PopupWindow popupWindow;
    /** The view the popup was last shown at, e.g. for a follow-up popup at the same place. */
    protected View anchorView;

    /**
     * @param setupNow true to build the content at once; false when the subclass first sets the
     *                 fields its content needs and then calls {@link #setup()} itself (show()
     *                 builds it anyway if it was not built yet)
     */
    protected BasePopupWindow(Activity activity, boolean setupNow) {
        this.activity = activity;
        this.popupWindow = new PopupWindow(activity);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        if (setupNow) {
            setup();
        }
    }

    /** Builds the content view from {@link #getLayoutId()} and themes its tagged views. */
    protected void setup() {
        View contentView = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        popupWindow.setContentView(contentView);
        ThemeManager.getInstance().applyTheme(contentView);
    }

    /** Shows the popup at {@code anchor}; the window's look is read from the hooks now. */
    public void show(View anchor) {
        if (popupWindow.getContentView() == null) {
            setup();
        }
        anchorView = anchor;
        popupWindow.setBackgroundDrawable(getBackgroundDrawable());
        popupWindow.setAnimationStyle(getAnimStyle());
        popupWindow.setFocusable(isFocusable());
        popupWindow.setClippingEnabled(isClippable());
        showAtAnchor(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /** Places the shown popup; drops it down from the anchor by default. */
    protected void showAtAnchor(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    protected abstract int getLayoutId();

    /** The window background; the theme's popup background by default. */
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getPopupBackground();
    }

    /** The window's enter/exit animation style; -1 for the system's default. */
    protected int getAnimStyle() {
        return -1;
    }

    /** True to take key focus (the back key then closes the popup first). */
    protected boolean isFocusable() {
        return false;
    }

    /** False lets the popup reach beyond the screen edges instead of being pushed inside. */
    protected boolean isClippable() {
        return true;
    }
}

package util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

/**
 * Small null-safe view helpers: visibility, enabled and selected state, background, start
 * padding, and running code after a view's next layout.
 */
public final class ViewUtil {

    /**
     * Decides, while a parent walks its children to style them, whether a child is left alone.
     */
    public interface ChildFilter {

        /**
         * @param child    the child about to be handled
         * @param isParent whether the child is a view group whose own children come next
         * @return true to skip the child (and, for a parent, everything under it)
         */
        boolean intercept(View child, boolean isParent);
    }

    private ViewUtil() {
    }

    /**
     * Sets the view's background; does nothing without a view.
     */
    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * Shows the view, or removes it from the layout (GONE) when visible is false.
     */
    public static void setVisible(View view, boolean visible) {
        setGone(view, !visible);
    }

    /**
     * Removes the view from the layout (GONE) when gone is true, otherwise shows it.
     */
    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Enables or disables the view and, for a view group, everything inside it, so a disabled
     * section neither reacts to touches nor shows any enabled-looking child.
     */
    public static void setEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    /**
     * The reverse of {@link #setEnabled(View, boolean)}: disables the view when disabled is true.
     */
    public static void setDisabled(View view, boolean disabled) {
        setEnabled(view, !disabled);
    }

    /**
     * Sets the view's selected state; does nothing without a view.
     */
    public static void setSelectedState(View view, boolean selected) {
        if (view != null) {
            view.setSelected(selected);
        }
    }

    /**
     * Sets the start padding (left, or right in right-to-left layouts) and keeps the others.
     */
    public static void setPaddingStart(View view, int paddingStart) {
        if (view != null) {
            ViewCompat.setPaddingRelative(view, paddingStart, view.getPaddingTop(),
                    ViewCompat.getPaddingEnd(view), view.getPaddingBottom());
        }
    }

    /**
     * Runs the action on the UI thread after the view's current work, through the view's own
     * queue (which also waits for the view to be attached).
     */
    public static void post(View view, Runnable action) {
        if (view != null) {
            view.post(action);
        }
    }

    /**
     * Runs the action once the view has been laid out with its current content: at once (posted)
     * if no layout is pending, otherwise after the next layout pass. The action is posted rather
     * than run inside the layout pass, so it may change the layout again.
     */
    public static void runAfterLayout(final View view, final Runnable action) {
        if (view == null) {
            return;
        }
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
            view.post(action);
            return;
        }
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                v.post(action);
            }
        });
    }
}

package app.config;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a screen's fragment container clear of the navigation bar when the screen is drawn
 * edge to edge. The status bar is left alone: the fragments inside keep their own status-bar
 * spacer.
 */
public final class InsetsUtil {

    private InsetsUtil() {
    }

    /**
     * Pads the view with id containerId inside root by the navigation bar's insets (bottom, or
     * the side it sits on in landscape), on top of the padding it already has, every time the
     * insets change.
     */
    public static void applyInsets(View root, int containerId) {
        if (root == null) {
            return;
        }
        final View container = root.findViewById(containerId);
        if (container == null) {
            return;
        }
        final int left = container.getPaddingLeft();
        final int top = container.getPaddingTop();
        final int right = container.getPaddingRight();
        final int bottom = container.getPaddingBottom();
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            container.setPadding(left + bars.left, top, right + bars.right, bottom + bars.bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(root);
    }
}

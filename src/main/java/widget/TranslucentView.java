package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.graphics.ColorUtils;

/**
 * The content of a screen under a sliding-up panel. It draws a dark veil over its children that
 * deepens as the panel opens ({@link #setTranslucentProgress}), so the screen seems to sink behind
 * the panel; {@link com.prisario.music.view.panel.SlidingPanelHelper} drives it.
 */
public class TranslucentView extends FrameLayout {

    /** The veil's colour when the panel is fully open. */
    public static final int MAX_VEIL_COLOR = 0x99000000;

    private float progress;

    public TranslucentView(Context context) {
        this(context, null);
    }

    public TranslucentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The veil is drawn after the children, which a ViewGroup does only when it draws itself.
        setWillNotDraw(false);
    }

    /** How far the panel above is open, 0 (no veil) to 1 (the darkest veil). */
    public void setTranslucentProgress(float progress) {
        float clamped = Math.max(0f, Math.min(1f, progress));
        if (clamped != this.progress) {
            this.progress = clamped;
            invalidate();
        }
    }

    /** The veil's colour at {@code progress}: transparent at 0, {@link #MAX_VEIL_COLOR} at 1. */
    public static int getVeilColor(float progress) {
        float clamped = Math.max(0f, Math.min(1f, progress));
        return ColorUtils.setAlphaComponent(MAX_VEIL_COLOR, Math.round(Color.alpha(MAX_VEIL_COLOR) * clamped));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (progress > 0f) {
            canvas.drawColor(getVeilColor(progress));
        }
    }
}

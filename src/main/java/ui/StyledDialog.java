package ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import base.BaseDialog;
import data.BackgroundTask;
import skin.DialogBinder;
import skin.ThemeManager;
import util.BackgroundRunner;
import util.DensityUtil;

/**
 * Base of the app's panel dialogs: a full-width window, at the bottom of the screen by default
 * ({@link #getGravity()}), whose content ({@link #createContentView}) sits on the theme's
 * background clipped to rounded corners ({@link #getCornerRadii()}). It can load data off the UI
 * thread ({@link #startLoad} / {@link #loadData} / {@link #onDataLoaded}) and turn see-through
 * while the user adjusts something shown behind it ({@link #setWindowOpaque}).
 */
public abstract class StyledDialog extends BaseDialog {

    /** How opaque the window is while the user looks through it at the screen behind. */
    private static final float SEE_THROUGH_ALPHA = 0.3f;

    /** The view made by {@link #createContentView}. */
    protected View contentView;
    private RoundedFrame frame;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = createContentView(inflater, container, savedInstanceState);
        frame = new RoundedFrame(inflater.getContext(), getCornerRadii());
        frame.setBackground(createBackgroundDrawable());
        frame.addView(contentView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    /** The dialog's own content, laid on the rounded, themed background. */
    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /** The background behind the content: the theme's plain background by default. */
    protected Drawable createBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getPlainDrawable();
    }

    /**
     * The corner radii of the background as x/y pairs, clockwise from the top left (as
     * GradientDrawable takes them). By default the two top corners are rounded by 12dp.
     */
    protected float[] getCornerRadii() {
        float radius = DensityUtil.dp2pxFloat(activity, 12);
        return new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
    }

    /** Where the window sits on the screen; at the bottom by default. */
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    /** The window itself stays transparent; the rounded content draws the background. */
    @Override
    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    protected int getDialogWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void applyWindowStyle(Dialog dialog, Window window) {
        super.applyWindowStyle(dialog, window);
        window.setGravity(getGravity());
    }

    /** Themes the tagged views under {@code view} with the theme in use. */
    protected void applyThemeTo(View view) {
        ThemeManager.getInstance().applyTheme(view, this);
    }

    @Override
    public void onThemeChanged(DialogBinder theme) {
        super.onThemeChanged(theme);
        if (frame != null) {
            frame.setBackground(createBackgroundDrawable());
        }
    }

    /**
     * Loads data for {@code key} off the UI thread through {@link #loadData} and hands it to
     * {@link #onDataLoaded} on the UI thread, unless the dialog has gone meanwhile.
     */
    protected void startLoad(final Object key) {
        BackgroundTask.execute(() -> {
            final Object data = loadData(key);
            BackgroundRunner.getInstance().post(() -> {
                if (isAdded() && getView() != null) {
                    onDataLoaded(key, data);
                }
            });
        });
    }

    /** Runs off the UI thread: the data for {@code key}, or null for a key the dialog does not load. */
    protected Object loadData(Object key) {
        return null;
    }

    /** Runs on the UI thread with what {@link #loadData} returned for {@code key}. */
    protected void onDataLoaded(Object key, Object data) {
    }

    /**
     * Makes the window see-through (false) while the user changes something shown on the screen
     * behind, such as the lyric size, and solid again afterwards (true).
     */
    protected void setWindowOpaque(boolean opaque) {
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha = opaque ? 1f : SEE_THROUGH_ALPHA;
        attributes.dimAmount = opaque ? getDimAmount() : 0f;
        window.setAttributes(attributes);
    }

    /**
     * Reports that the user is touching (scrolling) the content. Meanwhile a touch outside the
     * window, such as a second finger, does not close the dialog.
     */
    protected void setContentTouched(boolean touched) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(!touched);
        }
    }

    /** Clips its background and children to a rounded rectangle with per-corner radii. */
    private static final class RoundedFrame extends FrameLayout {
        private final float[] radii;
        private final Path clip = new Path();

        RoundedFrame(Context context, float[] radii) {
            super(context);
            this.radii = radii;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            clip.reset();
            clip.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
        }

        @Override
        public void draw(Canvas canvas) {
            int save = canvas.save();
            canvas.clipPath(clip);
            super.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}

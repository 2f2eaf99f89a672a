package util;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;

import androidx.core.graphics.ColorUtils;

/**
 * Builds the themed backgrounds the screens set on their views: solid rounded shapes, pressed
 * backgrounds (plain, rounded or oval), outlined shapes and progress-bar drawables.
 *
 * <p>In the pressed backgrounds the pressed colour is laid over the normal colour, so a
 * translucent pressed colour lightens or darkens the normal fill instead of replacing it (an
 * accent button with a 20% white pressed colour turns a lighter accent, not pale white).
 */
public final class ColorUtil {

    private static final int[] PRESSED = {android.R.attr.state_pressed};

    private ColorUtil() {
    }

    /**
     * A solid rectangle with rounded corners. A radius of half the height or more gives a pill.
     */
    public static GradientDrawable createRoundDrawable(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * A plain rectangular background in normalColor that shows pressedColor over it while
     * pressed. Used for list rows, menu items and text buttons.
     */
    public static StateListDrawable createPressedDrawable(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, new ColorDrawable(ColorUtils.compositeColors(pressedColor, normalColor)));
        drawable.addState(StateSet.WILD_CARD, new ColorDrawable(normalColor));
        return drawable;
    }

    /**
     * Like {@link #createPressedDrawable(int, int)} but with rounded corners, for buttons and
     * chips.
     */
    public static StateListDrawable createRoundSelector(int normalColor, int pressedColor, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, createRoundDrawable(radius, ColorUtils.compositeColors(pressedColor, normalColor)));
        drawable.addState(StateSet.WILD_CARD, createRoundDrawable(radius, normalColor));
        return drawable;
    }

    /**
     * Like {@link #createPressedDrawable(int, int)} but oval, for icon buttons.
     */
    public static StateListDrawable createOvalSelector(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED, createOval(ColorUtils.compositeColors(pressedColor, normalColor)));
        drawable.addState(StateSet.WILD_CARD, createOval(normalColor));
        return drawable;
    }

    /**
     * A rounded shape filled with fillColor and outlined with a strokeWidth-pixel line in
     * strokeColor.
     */
    public static GradientDrawable createBackground(float radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable drawable = createRoundDrawable(radius, fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * A progress-bar drawable: a rounded track in trackColor with the progress in progressColor
     * over it. The progress layer is clipped to the bar's level, and both layers carry the
     * standard ids, so ProgressBar and SeekBar fill it by their progress.
     */
    public static LayerDrawable createProgressDrawable(int trackColor, int progressColor, float radius) {
        Drawable track = createRoundDrawable(radius, trackColor);
        Drawable progress = new ClipDrawable(createRoundDrawable(radius, progressColor),
                Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{track, progress});
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        return drawable;
    }

    private static GradientDrawable createOval(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}

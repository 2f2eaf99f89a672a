package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

/**
 * Builds the themed backgrounds the screens set on their views: solid rounded shapes, pressed
 * backgrounds (plain, rounded or oval), outlined shapes and progress-bar drawables.
 *
 * <p>In the pressed backgrounds the pressed colour is laid over the normal colour, so a
 * translucent pressed colour lightens or darkens the normal fill instead of replacing it (an
 * accent button with a 20% white pressed colour turns a lighter accent, not pale white).
 *
 * <p>It also holds the colour state lists for themed text and icon tints, state-dependent
 * drawables, and the view state sets the screens build their own StateListDrawables from.
 *
 * <p>"Selected" here covers the selected, checked and activated states alike, so one list
 * serves select boxes (selected), checked list items and activated rows.
 */
public final class ColorUtil {

    /** The enabled state. */
    public static final int[] ENABLED_STATE = {android.R.attr.state_enabled};
    /** The disabled state (enabled absent). */
    public static final int[] STATE_DISABLED = {-android.R.attr.state_enabled};
    /** The pressed state. */
    public static final int[] PRESSED_STATE = {android.R.attr.state_pressed};
    /** A toggle switched on: select boxes switch through their selected state. */
    public static final int[] STATE_ON = {android.R.attr.state_selected};
    /** A toggle switched off (selected absent). */
    public static final int[] STATE_OFF = {-android.R.attr.state_selected};

    private static final int[] SELECTED = {android.R.attr.state_selected};
    private static final int[] CHECKED = {android.R.attr.state_checked};
    private static final int[] ACTIVATED = {android.R.attr.state_activated};

    /** Normal text/icon colour on a theme with dark content: 54% black. */
    private static final int DARK_NORMAL_COLOR = 0x8A000000;
    /** Normal text/icon colour on a theme with light content: 70% white. */
    private static final int LIGHT_NORMAL_COLOR = 0xB3FFFFFF;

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
        drawable.addState(PRESSED_STATE, new ColorDrawable(ColorUtils.compositeColors(pressedColor, normalColor)));
        drawable.addState(StateSet.WILD_CARD, new ColorDrawable(normalColor));
        return drawable;
    }

    /**
     * Like {@link #createPressedDrawable(int, int)} but with rounded corners, for buttons and
     * chips.
     */
    public static StateListDrawable createRoundSelector(int normalColor, int pressedColor, float radius) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED_STATE, createRoundDrawable(radius, ColorUtils.compositeColors(pressedColor, normalColor)));
        drawable.addState(StateSet.WILD_CARD, createRoundDrawable(radius, normalColor));
        return drawable;
    }

    /**
     * Like {@link #createPressedDrawable(int, int)} but oval, for icon buttons.
     */
    public static StateListDrawable createOvalSelector(int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(PRESSED_STATE, createOval(ColorUtils.compositeColors(pressedColor, normalColor)));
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

    /**
     * normalColor, or selectedColor while the view is selected, checked or activated.
     */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        return new ColorStateList(
                new int[][]{SELECTED, CHECKED, ACTIVATED, StateSet.WILD_CARD},
                new int[]{selectedColor, selectedColor, selectedColor, normalColor});
    }

    /**
     * As {@link #createColorStateList(int, int)}, and disabledColor while the view is disabled,
     * whether selected or not.
     */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor, int disabledColor) {
        return new ColorStateList(
                new int[][]{STATE_DISABLED, SELECTED, CHECKED, ACTIVATED, StateSet.WILD_CARD},
                new int[]{disabledColor, selectedColor, selectedColor, selectedColor, normalColor});
    }

    /**
     * As {@link #createColorStateList(int, int)} with the theme's own normal colour: 54% black
     * when the theme has dark content, 70% white otherwise.
     */
    public static ColorStateList createColorStateList(boolean darkTheme, int selectedColor) {
        return createColorStateList(darkTheme ? DARK_NORMAL_COLOR : LIGHT_NORMAL_COLOR, selectedColor);
    }

    /**
     * normalColor, or pressedColor while the view is pressed. Unlike the selected lists this does
     * not react to selection, so a play button shown selected while playing keeps its colour.
     */
    public static ColorStateList createPressedColorList(int normalColor, int pressedColor) {
        return new ColorStateList(
                new int[][]{PRESSED_STATE, StateSet.WILD_CARD},
                new int[]{pressedColor, normalColor});
    }

    /**
     * enabledColor, or disabledColor while the view is disabled: text and icons of buttons that
     * are switched off until they can act.
     */
    public static ColorStateList createTint(int enabledColor, int disabledColor) {
        return new ColorStateList(
                new int[][]{STATE_DISABLED, StateSet.WILD_CARD},
                new int[]{disabledColor, enabledColor});
    }

    /**
     * A background that shows normal, selected while the view is selected (or checked or
     * activated) and disabled while the view is disabled. selected and disabled may be null,
     * in which case that state shows normal.
     */
    public static StateListDrawable createSelectorDrawable(Drawable normal, Drawable selected, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        if (disabled != null) {
            drawable.addState(STATE_DISABLED, disabled);
        }
        if (selected != null) {
            drawable.addState(SELECTED, selected);
            drawable.addState(CHECKED, selected);
            drawable.addState(ACTIVATED, selected);
        }
        drawable.addState(StateSet.WILD_CARD, normal);
        return drawable;
    }

    /**
     * An icon that swaps with the selected state: resIds[0] normally, resIds[1] while selected
     * (a favourite heart, a play/pause button).
     */
    public static StateListDrawable createSelectorDrawable(Context context, int[] resIds) {
        return createSelectorDrawable(AppCompatResources.getDrawable(context, resIds[0]),
                AppCompatResources.getDrawable(context, resIds[1]), null);
    }
}

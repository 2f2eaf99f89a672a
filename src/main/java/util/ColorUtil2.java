package util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Colour state lists for themed text and icon tints, state-dependent drawables, and the view
 * state sets the screens build their own StateListDrawables from.
 *
 * <p>"Selected" here covers the selected, checked and activated states alike, so one list
 * serves select boxes (selected), checked list items and activated rows.
 */
public final class ColorUtil2 {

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

    private ColorUtil2() {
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

package theme;

import skin.DialogBinder;

/**
 * Colours of small controls (toggle buttons, select boxes) for a theme style
 * ({@link DialogBinder#getStyle()}): the colour when not selected and when disabled; selected
 * ones take the accent.
 */
public final class StyleColors {

    private StyleColors() {
    }

    /** The colour of an unselected control. */
    public static int getNormalColor(int style) {
        return style == DialogBinder.STYLE_LIGHT ? 0x8a000000 : 0xb3ffffff;
    }

    /** The faded colour of a disabled control. */
    public static int getDisabledColor(int style) {
        return style == DialogBinder.STYLE_LIGHT ? 0x42000000 : 0x4dffffff;
    }
}

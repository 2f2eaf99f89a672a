package theme;

/**
 * Content colours for views that lie over a fixed bar rather than over the theme's own
 * background (e.g. the playing bar), by whether the theme's content is dark
 * ({@link skin.DialogBinder#isDark()}): dark content over light surfaces, light over dark ones.
 */
public final class ThemeColors {

    private ThemeColors() {
    }

    /** Main text and icons: near-black for dark content, white otherwise. */
    public static int textColor(boolean darkContent) {
        return darkContent ? 0xde000000 : 0xffffffff;
    }

    /** Secondary text (artist, time): a dimmer {@link #textColor(boolean)}. */
    public static int textExtraColor(boolean darkContent) {
        return darkContent ? 0x8a000000 : 0xb3ffffff;
    }

    /** The pressed overlay of buttons. */
    public static int rippleColor(boolean darkContent) {
        return darkContent ? 0x1a000000 : 0x33ffffff;
    }
}

package theme;

/**
 * Content colours for a background that is known only to be dark or light, for views that lie
 * over a fixed bar rather than over the theme's own background (e.g. the playing bar).
 */
public final class ThemeColors {

    private ThemeColors() {
    }

    /** Main text and icons: white over a dark background, near-black over a light one. */
    public static int textColor(boolean darkBackground) {
        return darkBackground ? 0xffffffff : 0xde000000;
    }

    /** Secondary text (artist, time): a dimmer {@link #textColor(boolean)}. */
    public static int textExtraColor(boolean darkBackground) {
        return darkBackground ? 0xb3ffffff : 0x8a000000;
    }

    /** The pressed overlay of buttons. */
    public static int rippleColor(boolean darkBackground) {
        return darkBackground ? 0x33ffffff : 0x1a000000;
    }
}

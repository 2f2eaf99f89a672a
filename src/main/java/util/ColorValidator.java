package util;

import app.config.ColorUtils;

/**
 * Decides which colours taken from a picture may tint the picture themes' surfaces.
 */
public final class ColorValidator {

    private ColorValidator() {
    }

    /**
     * True for a light colour (see {@link ColorUtils#isLight}), which the picture themes pass
     * over because their white text and icons would not read on it.
     */
    public static boolean isTooLight(int color) {
        return ColorUtils.isLight(color);
    }
}

/*
 * Small helpers on packed ARGB ints: replacing the alpha, testing whether all three channels are
 * dark or all are light, and parsing hex strings with a fallback.
 */
package app.config;

import android.graphics.Color;

import util.DebugConfig;

public abstract class ColorUtils {
    public static int withAlpha(int color, float fraction) {
        // The fraction is clamped to 0..1, then scaled and truncated: 0.5 gives 127, 1.5 gives 255
        // and -0.2 gives 0.
        int alpha = fraction < 0.0f ? 0 : (int) ((fraction > 1.0f ? 1.0f : fraction) * 255.0f);
        // Keeps the low 24 RGB bits and puts the new alpha in the top byte.
        return (color & 16777215) | (alpha << 24);
    }

    public static boolean isDark(int color) {
        return Color.red(color) <= 77 && Color.green(color) <= 77 && Color.blue(color) <= 77;
    }

    public static boolean isLight(int color) {
        return Color.red(color) >= 179 && Color.green(color) >= 179 && Color.blue(color) >= 179;
    }

    /**
     * Adds the # prefix that Color.parseColor needs, so "0xFF8800" and "FF8800" both become
     * "#FF8800"; a null or unparsable string returns defaultColor.
     */
    public static int parseColor(String color, int defaultColor) {
        if (color != null) {
            if (!color.startsWith("#")) {
                if (!color.startsWith("0x") && !color.startsWith("0X")) {
                    color = "#" + color;
                } else {
                    color = "#" + color.substring(2);
                }
            }
            try {
                return Color.parseColor(color);
            } catch (Exception e) {
                DebugConfig.logError("ColorUtils", e);
            }
        }
        return defaultColor;
    }
}

package blur;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap in plain Java (a box blur run three times, which comes close to a Gaussian
 * blur). Used where RenderScript is not available or the radius is beyond its limit of 25.
 */
public final class FastBlur {

    private FastBlur() {
    }

    /**
     * A blurred copy of {@code source} with the given radius in pixels, in {@code config}; when
     * {@code canReuseInBitmap} is true and the source is mutable, the source itself is blurred and
     * returned. A radius below 1 returns the source (or its copy) unblurred.
     */
    public static Bitmap blur(Bitmap source, int radius, boolean canReuseInBitmap, Bitmap.Config config) {
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(config, true);
        if (bitmap == null || radius < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** One box-blur pass along rows (horizontal) or columns, from {@code in} into {@code out}. */
    private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            long a = 0, r = 0, g = 0, b = 0;
            // The window covers [i - radius, i + radius], clamped at the edges.
            for (int k = -radius; k <= radius; k++) {
                int c = in[index(line, clamp(k, length), width, horizontal)];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            int size = 2 * radius + 1;
            for (int i = 0; i < length; i++) {
                out[index(line, i, width, horizontal)] = (int) ((a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size));
                int leaving = in[index(line, clamp(i - radius, length), width, horizontal)];
                int entering = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        return horizontal ? line * width + i : i * width + line;
    }
}

package palette;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The main colours of a picture (its most common colour, a vivid one and a muted one), for
 * themes that take their colours from their background picture.
 *
 * <p>The picture is sampled on a grid of at most {@value #MAX_SAMPLES_PER_SIDE} points per side;
 * each sample is put in a bucket of similar colours (5 bits per channel) and the buckets are
 * scored by how many samples they hold.
 */
public final class ColorPalette {

    private static final int MAX_SAMPLES_PER_SIDE = 100;

    /** Decides whether a colour of the picture may be picked. */
    public interface Filter {
        /** True when {@code rgb} (with its hue, saturation, lightness in {@code hsl}) may be picked. */
        boolean isAllowed(int rgb, float[] hsl);
    }

    private final int[] colors;
    private final int[] counts;

    private ColorPalette(int[] colors, int[] counts) {
        this.colors = colors;
        this.counts = counts;
    }

    /** Starts reading the colours of {@code bitmap}. */
    public static Builder from(Bitmap bitmap) {
        return new Builder(bitmap);
    }

    /** The most common allowed colour, or {@code defaultColor} when none was found. */
    public int getMainColor(int defaultColor) {
        int best = -1;
        for (int i = 0; i < colors.length; i++) {
            if (best < 0 || counts[i] > counts[best]) {
                best = i;
            }
        }
        return best < 0 ? defaultColor : colors[best];
    }

    /**
     * A vivid colour (saturated, of middle lightness) that is common in the picture, or
     * {@code defaultColor} when the picture has none.
     */
    public int getVibrantColor(int defaultColor) {
        return pick(0.35f, 1f, defaultColor);
    }

    /** A muted colour (greyish, of middle lightness), or {@code defaultColor} when none. */
    public int getMutedColor(int defaultColor) {
        return pick(0f, 0.4f, defaultColor);
    }

    private int pick(float minSaturation, float maxSaturation, int defaultColor) {
        float[] hsl = new float[3];
        int best = -1;
        float bestScore = 0;
        for (int i = 0; i < colors.length; i++) {
            ColorUtils.colorToHSL(colors[i], hsl);
            if (hsl[1] < minSaturation || hsl[1] > maxSaturation || hsl[2] < 0.2f || hsl[2] > 0.8f) {
                continue;
            }
            // Common colours win, and among those the ones nearest to middle lightness.
            float score = counts[i] * (1f - Math.abs(hsl[2] - 0.5f));
            if (best < 0 || score > bestScore) {
                best = i;
                bestScore = score;
            }
        }
        return best < 0 ? defaultColor : colors[best];
    }

    /** Sets what part of the picture is read and which colours may be picked. */
    public static final class Builder {
        private final Bitmap bitmap;
        private final List<Filter> filters = new ArrayList<>();
        private Rect region;

        private Builder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        /** Only colours every filter allows are picked. */
        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        /** Reads only this part of the picture (clipped to the picture). */
        public Builder setRegion(int left, int top, int right, int bottom) {
            region = new Rect(left, top, right, bottom);
            return this;
        }

        /** Reads the picture; an empty palette (all defaults) when there is nothing to read. */
        public ColorPalette generate() {
            Rect area = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            if (region != null && !area.intersect(region)) {
                area.setEmpty();
            }
            int[] bucketCounts = new int[1 << 15];
            int[] bucketColors = new int[1 << 15];
            if (!area.isEmpty()) {
                int stepX = Math.max(1, area.width() / MAX_SAMPLES_PER_SIDE);
                int stepY = Math.max(1, area.height() / MAX_SAMPLES_PER_SIDE);
                for (int y = area.top; y < area.bottom; y += stepY) {
                    for (int x = area.left; x < area.right; x += stepX) {
                        int color = bitmap.getPixel(x, y);
                        if (Color.alpha(color) < 128) {
                            continue;
                        }
                        int bucket = ((Color.red(color) >> 3) << 10) | ((Color.green(color) >> 3) << 5) | (Color.blue(color) >> 3);
                        bucketCounts[bucket]++;
                    }
                }
            }
            List<Integer> found = new ArrayList<>();
            float[] hsl = new float[3];
            for (int bucket = 0; bucket < bucketCounts.length; bucket++) {
                if (bucketCounts[bucket] == 0) {
                    continue;
                }
                // The bucket's colour is the middle of its range.
                int color = Color.rgb((((bucket >> 10) & 31) << 3) | 4, (((bucket >> 5) & 31) << 3) | 4, ((bucket & 31) << 3) | 4);
                ColorUtils.colorToHSL(color, hsl);
                boolean allowed = true;
                for (Filter filter : filters) {
                    if (!filter.isAllowed(color, hsl)) {
                        allowed = false;
                        break;
                    }
                }
                if (allowed) {
                    bucketColors[bucket] = color;
                    found.add(bucket);
                }
            }
            int[] colors = new int[found.size()];
            int[] counts = new int[found.size()];
            for (int i = 0; i < found.size(); i++) {
                colors[i] = bucketColors[found.get(i)];
                counts[i] = bucketCounts[found.get(i)];
            }
            return new ColorPalette(colors, counts);
        }
    }
}

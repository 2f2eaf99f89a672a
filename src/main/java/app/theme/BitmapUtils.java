/*
 * Derives colours and blurred backgrounds from images for theming. sampleColor tries palette
 * swatches from the bitmap's bottom quarter, then three bottom-row pixels, and returns the first
 * candidate that ColorValidator does not judge too light. loadBlurredBitmap builds an ImageRequest
 * sized to the screen, shrinking that size as blur strength grows, and attaches a
 * BlurTransformation so ImageLoader blurs the decoded image. BlurTransformation tries RenderScript
 * for radii under 25 and falls back to FastBlur. Both public methods log errors and then return
 * the default colour or null.
 */
package app.theme;

import android.app.Application;
import android.graphics.Bitmap;
import android.renderscript.RSRuntimeException;

import blur.FastBlur;
import blur.RenderScriptBlur;

import image.ImageLoader;
import image.ImageRequest;

import palette.ColorPalette;

import transform.Transformation;

import util.ApplicationProvider;
import util.ColorValidator;
import util.DebugConfig;
import util.ScreenUtil;

public abstract class BitmapUtils {

    /**
     * A null bitmap, an exception, or five rejected candidates all end in defaultColor. Candidates
     * are tried in a fixed order: vibrant swatch, muted swatch, bottom-centre pixel, bottom-left
     * pixel, bottom-right pixel.
     */
    public static int sampleColor(Bitmap bitmap, int defaultColor) {
        int color = defaultColor;
        if (bitmap != null) {
            try {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();


                int sampleX = bitmapWidth / 2;
                // The region spans the full width and the rows from three quarters down to the
                // bottom; for a height of 400 that is rows 300 to 400. The filter keeps too-light
                // colours out of the swatches.
                ColorPalette palette = ColorPalette.from(bitmap)
                        .addFilter((rgb, hsl) -> !ColorValidator.isTooLight(rgb))
                        .setRegion(0, bitmapHeight * 3 / 4, bitmapWidth, bitmapHeight)
                        .generate();

                color = palette.getVibrantColor(defaultColor);
                if (!ColorValidator.isTooLight(color)) {
                    return color;
                }

                color = palette.getMutedColor(defaultColor);
                if (!ColorValidator.isTooLight(color)) {
                    return color;
                }
                // sampleX is the integer middle column, so a width of 101 samples column 50 on the
                // last row.
                color = bitmap.getPixel(sampleX, bitmapHeight - 1);
                if (!ColorValidator.isTooLight(color)) {
                    return color;
                }
                color = bitmap.getPixel(0, bitmapHeight - 1);
                if (!ColorValidator.isTooLight(color)) {
                    return color;
                }
                color = bitmap.getPixel(bitmapWidth - 1, bitmapHeight - 1);
                if (!ColorValidator.isTooLight(color)) {
                    return color;
                }
            } catch (Exception e) {
                DebugConfig.logError("BitmapUtils", e);
            }
        }
        return defaultColor;
    }

    /**
     * Returns null if anything fails, including a null pathOrUrl, because startsWith is called
     * inside the try.
     */
    public static Bitmap loadBlurredBitmap(String pathOrUrl, int blurStrength) {
        try {
            Application app = ApplicationProvider.getInstance().getApplication();
            int screenWidth = ScreenUtil.getScreenWidth(app);
            int screenHeight = ScreenUtil.getScreenHeight(app);

            // When blurStrength is 0 or less, the request keeps the full screen size and the
            // transformation returns the image unblurred.
            if (blurStrength > 0) {

                int maxBlurRadius = 50;
                int minTargetWidth = 80;
                // Width shrinks linearly with strength, is floored at 80, and is then rounded down
                // to a multiple of 40. For example, a 1080x1920 screen at strength 25 gives 1080 -
                // 540 = 540, rounded down to 520, with height 1920 * 520/1080 = 924. Any strength
                // of 50 or more gives 80.
                int scaledWidth = (int) Math.max(minTargetWidth, screenWidth - screenWidth * blurStrength / (float) maxBlurRadius);
                scaledWidth = (scaledWidth / 40) * 40;
                // The height is scaled by the same factor as the width, so the screen's aspect
                // ratio is kept.
                int scaledHeight = (int) (screenHeight * (scaledWidth / (float) screenWidth));
                screenWidth = scaledWidth;
                screenHeight = scaledHeight;
            }

            ImageRequest request = new ImageRequest();
            request.config = Bitmap.Config.ARGB_8888;
            request.width = screenWidth;
            request.height = screenHeight;
            request.sampleSize = 1;


            // The scheme is chosen by prefix: "http" (which also matches "https") uses the file
            // scheme with an encoded path, "skin" reads from assets, and anything else is treated
            // as a file path.
            if (pathOrUrl.startsWith("http")) {
                request.scheme = "file";
                request.path = net.UrlUtil.encode(pathOrUrl);
            } else if (pathOrUrl.startsWith("skin")) {
                request.scheme = "assets";
                request.path = pathOrUrl;
            } else {
                request.scheme = "file";
                request.path = pathOrUrl;
            }

            // The same strength sets both the downscaled request size and the blur radius, so a
            // stronger blur also works on a smaller bitmap.
            request.transformation = new BlurTransformation(blurStrength);
            return ImageLoader.load(app, request, null, true);
        } catch (Exception e) {
            DebugConfig.logError("BitmapUtils", e);
            return null;
        }
    }

    // Transform a bitmap into a blurred effect.
    public static class BlurTransformation extends Transformation {
        /**
         * The radius is appended to cacheKey, so results for different radii are cached under
         * different keys.
         */
        private final int radius;

        public BlurTransformation(int radius) {
            this.radius = radius;
        }

        @Override
        public String cacheKey() {
            return "BlurTransformation.com.prisario.music.model.image" + radius;
        }

        @Override
        public Bitmap transform(Bitmap bitmap, ImageRequest request) {
            Bitmap result;
            // The base transform runs first. A null or recycled result yields null, and a radius
            // of 0 or less returns the bitmap as it is.
            bitmap = super.transform(bitmap, request);
            if (bitmap == null || bitmap.isRecycled()) return null;
            if (radius <= 0) return bitmap;
            Bitmap.Config config = bitmap.getConfig();
            // If the bitmap reports no config, ARGB_8888 is passed to FastBlur instead.
            if (config == null) config = Bitmap.Config.ARGB_8888;

            // Try the RenderScript blur for radii below 25
            if (radius < 25) {
                try {
                    result = RenderScriptBlur.blur(ApplicationProvider.getInstance().getApplication(), bitmap, radius);
                } catch (RSRuntimeException e) {
                    if (DebugConfig.DEBUG) e.printStackTrace();
                    result = null;
                }
            } else {
                result = null;
            }
            // Fall back to the other blur when no result was produced
            if (result == null) {
                result = FastBlur.blur(bitmap, radius, false, config);
            }
            return result;
        }
    }
}

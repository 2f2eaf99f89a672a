package transform;

import android.graphics.Bitmap;

import image.ImageRequest;

/**
 * A change made to a decoded picture before it is used (e.g. a blur). The base fits the picture
 * to the requested size; subclasses call it first and change its result. {@link #cacheKey()}
 * tells transformations apart, so results of different ones are never mixed up.
 */
public abstract class Transformation {

    /** A key unique to this transformation and its settings. */
    public abstract String cacheKey();

    /**
     * Scales and crops {@code bitmap} at its centre to the request's width and height, keeping
     * its aspect; returns it unchanged when no size is requested or it already has that size.
     * Returns null for a null or recycled bitmap.
     */
    public Bitmap transform(Bitmap bitmap, ImageRequest request) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int width = request.width;
        int height = request.height;
        if (width <= 0 || height <= 0 || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        int cropWidth = Math.min(bitmap.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(bitmap.getHeight(), Math.round(height / scale));
        int left = (bitmap.getWidth() - cropWidth) / 2;
        int top = (bitmap.getHeight() - cropHeight) / 2;
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, Math.max(1, cropWidth), Math.max(1, cropHeight));
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }
}

package image;

import android.graphics.Bitmap;

import transform.Transformation;

/**
 * What {@link ImageLoader#load} is to decode: where the picture is ({@link #scheme} "assets" for
 * a file in the app's assets, "file" for a file or a downloaded web picture), at what size and
 * pixel format, and what to change in it afterwards.
 */
public class ImageRequest {
    /** "assets" or "file". */
    public String scheme;
    /** The asset path, file path, or web address of the picture. */
    public String path;
    /** Wanted size in pixels; 0 keeps the picture's own. */
    public int width;
    public int height;
    /** The least down-sampling; the loader may sample more to stay near the wanted size. */
    public int sampleSize = 1;
    public Bitmap.Config config = Bitmap.Config.ARGB_8888;
    /** Applied to the decoded picture, or null. */
    public Transformation transformation;
}

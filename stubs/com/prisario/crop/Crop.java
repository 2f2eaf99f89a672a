/*
 * Stand-in for the maker's image-crop library class com.prisario.crop.Crop (not served by any
 * registry); written from its callers in the app, with only the members they call. The crop
 * itself is done by CropActivity with android.graphics Bitmap APIs.
 */
package com.prisario.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Builds and starts a crop: {@code Crop.of(source, destination).withAspectRatio(x, y)
 * .withMaxResultSize(w, h).withOptions(options).start(activity, requestCode)}. The user frames the
 * part to keep in CropActivity; the cropped image is written to the destination and the activity's
 * onActivityResult gets RESULT_OK with an intent from which {@link #getOutput(Intent)} reads it.
 */
public class Crop {

    static final String EXTRA_INPUT_URI = "com.prisario.crop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.prisario.crop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.prisario.crop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.prisario.crop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.prisario.crop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.prisario.crop.MaxSizeY";
    static final String EXTRA_MAX_BITMAP_SIZE = "com.prisario.crop.MaxBitmapSize";
    static final String EXTRA_STATUS_BAR_HEIGHT = "com.prisario.crop.StatusBarHeight";

    private final Bundle extras = new Bundle();

    private Crop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    /**
     * @param source      the image to crop (file: or content: URI)
     * @param destination where the cropped image is written; a ".png" path gets PNG, any other JPEG
     */
    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /**
     * Fixes the crop frame to width:height = x:y, e.g. (1, 1) for a square. Without it the frame
     * keeps the whole image's ratio.
     */
    public Crop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /**
     * Scales a larger result down, keeping its ratio, until it fits width x height. Smaller
     * results are not enlarged.
     */
    public Crop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_SIZE_X, width);
        extras.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public Crop withOptions(Options options) {
        extras.putAll(options.optionBundle);
        return this;
    }

    /**
     * Opens the crop screen; its result comes back to the activity's onActivityResult with this
     * request code.
     */
    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The cropped image's URI from a crop result, or null if the intent is not one.
     */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * Further settings of the crop screen.
     */
    public static class Options {

        private final Bundle optionBundle = new Bundle();

        /**
         * Largest side, in pixels, the source is decoded at; bigger images are subsampled on
         * loading, so a huge photo cannot run out of memory.
         */
        public void setMaxBitmapSize(int maxBitmapSize) {
            optionBundle.putInt(EXTRA_MAX_BITMAP_SIZE, maxBitmapSize);
        }

        /**
         * The caller's status bar height: the crop screen draws under a see-through status bar
         * and keeps its buttons below it.
         */
        public void setStatusBarHeight(int statusBarHeight) {
            optionBundle.putInt(EXTRA_STATUS_BAR_HEIGHT, statusBarHeight);
        }
    }
}

/*
 * Theme backed by a picture at imagePath, which getBackgroundType reads as an asset name, an
 * absolute file path or an http address. prepare loads a full bitmap at maxSize and a blurred copy
 * with a size of 80, samples the translucent color from the blurred copy and takes the accent from
 * the full bitmap's palette. createDrawable wraps the bitmap field as it stands, so prepare or
 * setBitmap must come first. persist copies a file picture into files/skin. A Parcel keeps only
 * sourceColor and imagePath; the bitmaps, mask, max size and accent start over after it is read.
 */
package com.prisario.music.model.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import palette.ColorPalette;

import app.theme.BitmapUtils;

import util.ApplicationProvider;
import util.MusicHelper;

import skin.MaskedDrawable;

public class PictureColorTheme extends DefaultColorTheme {
    private int maskColor;
    /**
     * This value also marks "not yet computed": prepare derives the accent only while it still
     * equals it, and passes it as the palette's fallback.
     */
    private int accentColor = 0x1affffff;
    private Bitmap bitmap;
    private Bitmap blurredBitmap;
    private int maxSize;

    public PictureColorTheme() {
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isLightTheme() {
        // Always dark surfaces, so the base class also hides the border.
        return false;
    }

    @Override
    public boolean prepare(Context context) {
        // Each bitmap is loaded only once; later calls reuse it. The result depends only on the
        // full bitmap, not on the blurred one.
        if (bitmap == null) {
            bitmap = BitmapUtils.loadBlurredBitmap(imagePath, maxSize);
        }
        if (blurredBitmap == null) {
            blurredBitmap = BitmapUtils.loadBlurredBitmap(imagePath, 80);
            // Sampled only when the blurred bitmap is loaded by this call, with opaque white as
            // the fallback.
            translucentColor = BitmapUtils.sampleColor(blurredBitmap, 0xffffffff);
        }
        if (accentColor == 0x1affffff && bitmap != null) {
            accentColor = ColorPalette.from(bitmap).generate().getMainColor(0x1affffff);
        }
        return bitmap != null;
    }

    /**
     * Copies the picture into the app's own storage (files/skin) and points the theme at the
     * copy, so that a custom theme keeps its picture after the file it was made from (e.g. the
     * crop result in the cache) is replaced or deleted. A picture already there is left as it is.
     * Returns false when the picture could not be copied; the theme then keeps its old path.
     */
    public boolean persist(Context context) {
        File folder = new File(context.getFilesDir(), "skin");
        // Adding "/" makes a sibling folder such as skinX not count as inside. A null path returns
        // false.
        if (imagePath == null || imagePath.startsWith(folder.getAbsolutePath() + "/")) {
            return imagePath != null;
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        // The name comes from the current time in milliseconds.
        File copy = new File(folder, "picture_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes both streams, on success and on failure alike.
        try (InputStream in = new FileInputStream(imagePath); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A partly written copy is removed before returning.
            copy.delete();
            return false;
        }
        imagePath = copy.getAbsolutePath();
        return true;
    }

    @Override
    public Object getStyledDrawable(int style) {
        // 1 means the image is bundled in the assets
        return getBackgroundType() == 1 ? ("/android_asset/" + imagePath) : imagePath;
    }

    @Override
    public Drawable createDrawable() {
        Resources resources = ApplicationProvider.getInstance().getApplication().getResources();
        MaskedDrawable drawable = new MaskedDrawable(new BitmapDrawable(resources, bitmap));
        // maskColor defaults to 0.
        drawable.setMaskColor(maskColor);
        return drawable;
    }

    @Override
    public Drawable getPlainDrawable() {
        // Loaded lazily here when prepare has not run; the mask is black at alpha 33 of 255, about
        // 13%.
        if (blurredBitmap == null) {
            blurredBitmap = BitmapUtils.loadBlurredBitmap(imagePath, 80);
        }
        Resources resources = ApplicationProvider.getInstance().getApplication().getResources();
        MaskedDrawable drawable = new MaskedDrawable(new BitmapDrawable(resources, blurredBitmap));
        drawable.setMaskColor(Color.argb(33, 0, 0, 0));
        return drawable;
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaskColor() {
        return maskColor;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setBlurredBitmap(Bitmap blurredBitmap) {
        this.blurredBitmap = blurredBitmap;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PictureColorTheme that = (PictureColorTheme) o;
        // Uses the same two fields as hashCode.
        if (maxSize != that.maxSize) return false;
        return MusicHelper.isEqual(imagePath, that.imagePath);
    }

    @Override
    public int hashCode() {
        int result = imagePath != null ? imagePath.hashCode() : 0;
        result = 31 * result + maxSize;
        return result;
    }

    // 3: remote url, 2: local file, 1: asset
    @Override
    public int getBackgroundType() {
        // The http prefix is checked first. Example: a path beginning "http" gives 3,
        // "/sdcard/x.jpg" gives 2, and "themes/a.jpg" or null gives 1.
        if (imagePath != null) {
            if (imagePath.startsWith("http")) {
                return 3;
            }
            if (imagePath.startsWith("/")) {
                return 2;
            }
        }
        return 1;
    }

    @Override
    public String getImagePath() {
        return imagePath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base writes sourceColor first, and the Parcel constructor reads it first.
        super.writeToParcel(dest, flags);
        dest.writeString(this.imagePath);
    }

    public PictureColorTheme(Parcel in) {
        super(in);
        // Reads the single string written after sourceColor.
        this.imagePath = in.readString();
    }

    public static final Parcelable.Creator<PictureColorTheme> CREATOR = new Parcelable.Creator<PictureColorTheme>() {
        @Override
        public PictureColorTheme createFromParcel(Parcel source) {
            return new PictureColorTheme(source);
        }

        @Override
        public PictureColorTheme[] newArray(int size) {
            return new PictureColorTheme[size];
        }
    };
}

package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fetch.DownloadHelper;
import net.ServerAddress;
import net.UrlUtil;
import util.FileNameUtils;

/**
 * Decodes pictures for the app's own use (theme backgrounds): from the assets or from a file,
 * down-sampled near the wanted size, then transformed; and shows theme pictures (previews) in
 * image views.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    /**
     * Decodes the picture {@code request} names. A web address (a picture theme served from the
     * theme server) is read from its downloaded copy, which is kept as
     * {@code <base path>/Skins/<file name of the address>}. When {@code transform} is true the
     * request's transformation is applied. When {@code target} is not null the picture is also
     * shown in it. Returns null when the picture cannot be read.
     */
    public static Bitmap load(Context context, ImageRequest request, ImageView target, boolean transform) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(context, request, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = request.config;
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, request);
        Bitmap bitmap = decode(context, request, options);
        if (bitmap != null && transform && request.transformation != null) {
            bitmap = request.transformation.transform(bitmap, request);
        }
        if (bitmap != null && target != null) {
            target.setImageBitmap(bitmap);
        }
        return bitmap;
    }

    /** The largest power of two, at least the request's, that keeps both sides at the wanted size or above. */
    private static int sampleSize(int width, int height, ImageRequest request) {
        int sample = Math.max(1, request.sampleSize);
        if (request.width > 0 && request.height > 0) {
            while (width / (sample * 2) >= request.width && height / (sample * 2) >= request.height) {
                sample *= 2;
            }
        }
        return sample;
    }

    private static Bitmap decode(Context context, ImageRequest request, BitmapFactory.Options options) {
        try (InputStream in = open(context, request)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static InputStream open(Context context, ImageRequest request) throws IOException {
        String path = request.path;
        if (path == null) {
            throw new IOException("No picture path");
        }
        if ("assets".equals(request.scheme)) {
            return context.getAssets().open(path);
        }
        if (path.startsWith("http")) {
            String name = FileNameUtils.getFileName(Uri.decode(Uri.parse(path).getPath()));
            return new FileInputStream(new File(FileNameUtils.getBasePath() + "Skins/" + name));
        }
        return new FileInputStream(path);
    }

    /** Shows {@code drawable} in {@code imageView}, dropping a load still pending for it. */
    public static void setDrawable(ImageView imageView, Drawable drawable) {
        Glide.with(imageView).clear(imageView);
        imageView.setImageDrawable(drawable);
    }

    /** Shows the drawable resource {@code resId} in {@code imageView}, dropping a load still pending for it. */
    public static void setResource(ImageView imageView, Integer resId) {
        Glide.with(imageView).clear(imageView);
        imageView.setImageResource(resId);
    }

    /**
     * Shows a theme picture (what {@code DefaultColorTheme.getStyledDrawable} gives: an asset as
     * "/android_asset/...", a file path or a web address) in {@code imageView};
     * {@code placeholderRes} shows while loading and when the picture cannot be had.
     */
    public static void load(ImageView imageView, Object source, int placeholderRes) {
        Object model = toModel(source);
        if (model == null) {
            setResource(imageView, placeholderRes);
            return;
        }
        Glide.with(imageView).load(model).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }

    /**
     * What Glide is to load for a theme picture: an asset path becomes an asset address; a web
     * address is its downloaded copy when there is one, else the same path on the content server
     * {@link ServerAddress} names (the address's own host is never asked), else null.
     */
    public static Object toModel(Object source) {
        if (!(source instanceof String)) {
            return source;
        }
        String path = (String) source;
        if (path.startsWith("/android_asset/")) {
            return Uri.parse("file://" + path);
        }
        if (path.startsWith("http")) {
            File file = DownloadHelper.getFile(path);
            return file.isFile() ? file : ServerAddress.resolve(UrlUtil.encode(path));
        }
        return path;
    }
}

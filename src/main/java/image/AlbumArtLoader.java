package image;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.config.ShortcutUtil;
import artwork.MusicSetIconRequest;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import app.artwork.ArtworkHelper;
import audio.mp3.free.music.player.R;
import blur.FastBlur;
import data.BackgroundTask;
import util.BackgroundRunner;

/**
 * Puts artwork into the app's image views (songs, sets, folders, icons).
 */
public final class AlbumArtLoader {

    private AlbumArtLoader() {
    }

    /** Shows the drawable {@code resId} (a folder's picture or a default icon). */
    public static void loadImage(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }

    /** Album art of the media store, addressed by album id. */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /** Shows the song's artwork, or the default picture while loading and when it has none. */
    public static void load(ImageView imageView, Music music) {
        loadAlbumArt(imageView, music, R.drawable.default_pic_v);
    }

    /**
     * Shows the song's artwork: its own artwork file when it has one, else its album's art in the
     * media store; {@code placeholderRes} shows while loading and when there is none.
     */
    public static void loadAlbumArt(ImageView imageView, Music music, int placeholderRes) {
        show(imageView, ArtworkHelper.getArtworkModel(music), placeholderRes);
    }

    /**
     * Shows the song's artwork blurred, as the background of a screen (the lock screen); the
     * default picture when it has none.
     */
    public static void loadBackground(ImageView imageView, Music music) {
        Object source = ArtworkHelper.getArtworkModel(music);
        if (source == null) {
            Glide.with(imageView).clear(imageView);
            imageView.setImageResource(R.drawable.default_pic_v);
            return;
        }
        Glide.with(imageView).load(source).transform(new BlurTransformation())
                .error(R.drawable.default_pic_v).into(imageView);
    }

    /**
     * Shows a theme picture (see {@link ImageLoader#load(ImageView, Object, int)}) blurred, as the
     * background of the theme screen; {@code placeholderRes} when it cannot be had.
     */
    public static void loadBlur(ImageView imageView, Object source, int placeholderRes) {
        Object model = ImageLoader.toModel(source);
        if (model == null) {
            Glide.with(imageView).clear(imageView);
            imageView.setImageResource(placeholderRes);
            return;
        }
        Glide.with(imageView).load(model).transform(new BlurTransformation())
                .error(placeholderRes).into(imageView);
    }

    /** Blurs a quarter-size copy of the picture: cheaper, and looks the same behind a screen. */
    private static final class BlurTransformation extends BitmapTransformation {
        private static final byte[] ID = "image.AlbumArtLoader.BlurTransformation".getBytes(StandardCharsets.UTF_8);

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap small = Bitmap.createScaledBitmap(toTransform,
                    Math.max(1, toTransform.getWidth() / 4), Math.max(1, toTransform.getHeight() / 4), true);
            return FastBlur.blur(small, 8, small != toTransform, Bitmap.Config.ARGB_8888);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(ID);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof BlurTransformation;
        }

        @Override
        public int hashCode() {
            return BlurTransformation.class.hashCode();
        }
    }

    /**
     * Shows a set's picture: the picture chosen for it (its net path) when it has one, else its
     * album's art in the media store; {@code placeholderRes} (the set type's icon) otherwise.
     */
    public static void load(ImageView imageView, MusicSet set, int placeholderRes) {
        Object source = null;
        if (set != null) {
            if (!TextUtils.isEmpty(set.getAlbumNetPath())) {
                source = set.getAlbumNetPath();
            } else if (set.getAlbumId() > 0) {
                source = ContentUris.withAppendedId(ALBUM_ART_URI, set.getAlbumId());
            }
        }
        show(imageView, source, placeholderRes);
    }

    private static void show(ImageView imageView, Object source, int placeholderRes) {
        if (source == null) {
            // Nothing to load: a pending load must not overwrite the placeholder later.
            Glide.with(imageView).clear(imageView);
            imageView.setImageResource(placeholderRes);
            return;
        }
        Glide.with(imageView).load(source).placeholder(placeholderRes).error(placeholderRes).into(imageView);
    }

    /**
     * Loads the set's picture for its home-screen shortcut off the main thread, then pins the
     * shortcut (with the set kind's icon when the set has no picture).
     */
    public static void loadShortcutIcon(final Context context, final MusicSetIconRequest request,
                                        final MusicSet set, final int size) {
        BackgroundTask.execute(() -> {
            final Bitmap bitmap = request.load(size);
            BackgroundRunner.getInstance().post(() -> ShortcutUtil.addMusicSetShortcut(context, set, bitmap));
        });
    }
}

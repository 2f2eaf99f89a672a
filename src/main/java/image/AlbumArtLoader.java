package image;

import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import audio.mp3.free.music.player.R;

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
        Object source = null;
        if (music != null) {
            if (!TextUtils.isEmpty(music.getArtworkPath())) {
                source = music.getArtworkPath();
            } else if (music.getAlbumId() > 0) {
                source = ContentUris.withAppendedId(ALBUM_ART_URI, music.getAlbumId());
            }
        }
        show(imageView, source, placeholderRes);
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
}

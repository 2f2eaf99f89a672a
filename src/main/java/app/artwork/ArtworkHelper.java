package app.artwork;

import android.app.Activity;
import android.content.ContentUris;
import android.net.Uri;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

/**
 * Where a song's artwork comes from, as a model Glide can load, and whether a screen may still
 * start loading it.
 */
public final class ArtworkHelper {

    /** Album art of the media store, addressed by album id. */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private ArtworkHelper() {
    }

    /**
     * The song's own artwork file when it has one, else its album's art in the media store; null
     * when there is none.
     */
    public static Object getArtworkModel(Music music) {
        if (music == null) {
            return null;
        }
        if (!TextUtils.isEmpty(music.getArtworkPath())) {
            return music.getArtworkPath();
        }
        if (music.getAlbumId() > 0) {
            return ContentUris.withAppendedId(ALBUM_ART_URI, music.getAlbumId());
        }
        return null;
    }

    /** Glide refuses loads for a destroyed activity, so callers check first. */
    public static boolean isDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}

package artwork;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.List;

import data.MusicManager;
import util.DebugConfig;

/**
 * Finds the picture of a set for its launcher shortcut: the artwork picked for the set (as the
 * library stores it), else the artwork of one of its songs (a picked file, or the picture embedded
 * in the audio file). When none is found the caller shows the set kind's own icon
 * ({@link MusicSetIcons#getIcon(int, boolean)}).
 */
public class MusicSetIconRequest {

    /** How many songs are opened at most when looking for an embedded picture. */
    private static final int MAX_SONGS_TRIED = 10;

    private final MusicSet musicSet;

    public MusicSetIconRequest(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    /**
     * The set's picture, scaled down to about {@code size} pixels on its shorter side, or null
     * when the set has none. Reads the library and audio files: call it off the main thread.
     */
    public Bitmap load(int size) {
        String path = musicSet.getAlbumNetPath();
        if (TextUtils.isEmpty(path)) {
            path = MusicManager.getInstance().getSetArtwork(musicSet.getId(), musicSet.getName());
        }
        Bitmap bitmap = decodeFile(path, size);
        if (bitmap != null) {
            return bitmap;
        }
        List<Music> musics = MusicManager.getInstance().getMusicList(musicSet);
        int tried = 0;
        for (Music music : musics) {
            if (tried++ >= MAX_SONGS_TRIED) {
                break;
            }
            bitmap = decodeFile(music.getArtworkPath(), size);
            if (bitmap == null) {
                bitmap = decodeEmbedded(music.getPath(), size);
            }
            if (bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    private static Bitmap decodeFile(String path, int size) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap decodeEmbedded(String audioPath, int size) {
        if (TextUtils.isEmpty(audioPath) || !new File(audioPath).isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(audioPath);
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
            options.inSampleSize = sampleSize(options, size);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(picture, 0, picture.length, options);
        } catch (RuntimeException e) {
            // A file the retriever cannot read simply has no picture.
            DebugConfig.logError("MusicSetIconRequest", e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing left to free.
            }
        }
    }

    /** The largest power of two that keeps the shorter side at or above {@code size}. */
    private static int sampleSize(BitmapFactory.Options options, int size) {
        int sample = 1;
        int shorter = Math.min(options.outWidth, options.outHeight);
        while (size > 0 && shorter / (sample * 2) >= size) {
            sample *= 2;
        }
        return sample;
    }
}

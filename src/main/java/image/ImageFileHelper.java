package image;

import android.content.ContentUris;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import util.ApplicationProvider;
import util.DebugConfig;
import util.FileNameUtils;
import util.IoUtils;

/**
 * Files of the artwork screens: where a cropped artwork is written, and which picture stands for
 * a song's album art.
 */
public final class ImageFileHelper {

    /** Album art of the media store, addressed by album id. */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private ImageFileHelper() {
    }

    /**
     * A new, empty-named file for a cropped picture: in the app's cache when {@code inCache}
     * (a picture that is only passed on), else in the app's artwork folder, where a picture the
     * user chose as artwork stays. Each call gives a new name, so an artwork in use is never
     * overwritten.
     */
    public static File createTempFile(boolean inCache) {
        File folder = inCache ? ApplicationProvider.getInstance().getApplication().getCacheDir()
                : new File(FileNameUtils.getBasePath(), "artwork");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            // Without shared storage the artwork lives in the app's own files.
            folder = new File(ApplicationProvider.getInstance().getApplication().getFilesDir(), "artwork");
            folder.mkdirs();
        }
        return new File(folder, "artwork_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * What shows as the song's album art, as an address Glide loads: the artwork picked for the
     * song; else the picture embedded in its audio file (copied to the cache, under a name ending
     * in its type); else the media store's art of its album; null when there is nothing.
     */
    public static String getAlbumUrl(Music music) {
        if (music == null) {
            return null;
        }
        if (!TextUtils.isEmpty(music.getArtworkPath())) {
            return music.getArtworkPath();
        }
        String embedded = extractEmbeddedPicture(music);
        if (embedded != null) {
            return embedded;
        }
        return music.getAlbumId() > 0 ? ContentUris.withAppendedId(ALBUM_ART_URI, music.getAlbumId()).toString() : null;
    }

    private static String extractEmbeddedPicture(Music music) {
        String path = music.getPath();
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileOutputStream out = null;
        try {
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture == null || picture.length == 0) {
                return null;
            }
            File file = new File(ApplicationProvider.getInstance().getApplication().getCacheDir(),
                    "album_" + music.getId() + suffixOf(picture));
            out = new FileOutputStream(file);
            out.write(picture);
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            // An unreadable file simply has no embedded picture.
            DebugConfig.logError("ImageFileHelper", e);
            return null;
        } finally {
            IoUtils.closeQuietly(out);
            try {
                retriever.release();
            } catch (Exception ignored) {
                // Nothing left to free.
            }
        }
    }

    /** The file suffix of the picture's type, read from its first bytes. */
    private static String suffixOf(byte[] picture) {
        if (picture.length > 3 && picture[0] == 'G' && picture[1] == 'I' && picture[2] == 'F') {
            return ".gif";
        }
        if (picture.length > 4 && (picture[0] & 0xFF) == 0x89 && picture[1] == 'P' && picture[2] == 'N' && picture[3] == 'G') {
            return ".png";
        }
        return ".jpg";
    }
}

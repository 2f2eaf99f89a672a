package writer;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;

import com.prisario.music.entity.Music;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import util.ApplicationProvider;
import util.DebugConfig;

/**
 * Writes a clip through the media store (Android 11 and newer, where shared storage takes new
 * audio only that way): a pending item in the clip's folder under shared storage, written through
 * the resolver and published when complete, or removed on failure.
 */
@RequiresApi(Build.VERSION_CODES.R)
public class ScopedClipWriter extends ClipWriter {

    private final String mimeType;
    private final ContentResolver resolver;
    private Uri uri;
    private ParcelFileDescriptor descriptor;

    /**
     * @param mimeType the clip's file type, the song's own (see {@link clip.SoundFile#getFileFormat()})
     */
    public ScopedClipWriter(Music music, String mimeType) {
        super(music);
        this.mimeType = mimeType;
        resolver = ApplicationProvider.getInstance().getApplication().getContentResolver();
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        OutputStream out = resolver.openOutputStream(insert(), "wt");
        if (out == null) {
            throw new IOException("Cannot write " + uri);
        }
        return out;
    }

    @Override
    public MediaMuxer createMuxer(int outputFormat) throws IOException {
        descriptor = resolver.openFileDescriptor(insert(), "rw");
        if (descriptor == null) {
            throw new IOException("Cannot write " + uri);
        }
        return new MediaMuxer(descriptor.getFileDescriptor(), outputFormat);
    }

    /** The clip's media store item, made pending (hidden from other apps) on first use. */
    private Uri insert() throws IOException {
        if (uri != null) {
            return uri;
        }
        File file = new File(music.getPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, relativePath(file.getParentFile()));
        values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.IS_PENDING, 1);
        uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            throw new IOException("The media store refused " + file);
        }
        return uri;
    }

    /** The folder below the shared storage's root, e.g. "Music/"; the Music folder otherwise. */
    private static String relativePath(File folder) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        String path = folder == null ? "" : folder.getAbsolutePath() + "/";
        return path.startsWith(root) && path.length() > root.length()
                ? path.substring(root.length()) : Environment.DIRECTORY_MUSIC + "/";
    }

    @Override
    public boolean finish(boolean written) {
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                DebugConfig.logError("ScopedClipWriter", e);
            }
            descriptor = null;
        }
        if (uri == null) {
            return false;
        }
        try {
            if (!written) {
                resolver.delete(uri, null, null);
                return false;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            music.setId((int) ContentUris.parseId(uri));
            readBack();
            return true;
        } catch (RuntimeException e) {
            DebugConfig.logError("ScopedClipWriter", e);
            return false;
        }
    }

    /** Takes the file's place and size from the media store, which renames a name in use. */
    private void readBack() {
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    music.setPath(cursor.getString(0));
                }
                music.setSize(cursor.getLong(1));
                // The media store counts seconds; the song keeps milliseconds, as File does.
                music.setDateModified(cursor.getLong(2) * 1000L);
            }
        }
    }
}

package storage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import util.ApplicationProvider;
import util.FileNameUtils;
import util.IoUtils;

/**
 * Where the app writes its own files on the device, and how a picked content address becomes a
 * file path.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * The folder that audio the app makes (song clips) is saved in, ending in a slash: the shared
     * Music folder, the place Android lets an app add audio to under scoped storage too.
     */
    public static String getRootPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/";
    }

    /**
     * The file the picture cropper writes its result to, in the app's cache; each crop replaces
     * the last one.
     */
    public static File getCacheFile() {
        return new File(ApplicationProvider.getInstance().getApplication().getCacheDir(), "crop_result");
    }

    /**
     * A readable file path for the address a picker returned: a file address gives its path, a
     * media store entry its file; anything else (a document from another app) is copied into
     * the app's cache first. Null when nothing can be read from the address.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = findFilePath(context, uri);
        return path != null ? path : copyToCache(context, uri);
    }

    /**
     * The readable file behind a file address or a media store entry, without copying; null
     * for other addresses or where the provider records no file.
     */
    public static String findFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String path = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                path = column >= 0 ? cursor.getString(column) : null;
            }
        } catch (RuntimeException e) {
            // Providers other than the media store may refuse the column.
            Log.w("PathUtils", "No file path for " + uri, e);
        }
        return path != null && new File(path).canRead() ? path : null;
    }

    /**
     * Copies the content into a new file in the app's cache; its path, or null when the content
     * cannot be read.
     */
    public static String copyToCache(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        File target = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + "_" + getDisplayName(context, uri).replaceAll("[\\\\/:*?\"<>|]", "_"));
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return target.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Log.e("PathUtils", "Cannot copy " + uri, e);
            IoUtils.closeQuietly(out);
            out = null;
            FileNameUtils.delete(target);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * The name the provider shows for the content, else the address's last part, else "file".
     */
    public static String getDisplayName(Context context, Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    name = cursor.getString(0);
                }
            } catch (RuntimeException e) {
                Log.w("PathUtils", "No name for " + uri, e);
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name == null || name.isEmpty() ? "file" : name;
    }
}

package util;

import java.io.File;
import java.io.IOException;

import android.os.Environment;

/**
 * File path and name helpers: name, extension, parent folder, and small file operations.
 */
public final class FileNameUtils {

    private FileNameUtils() {
    }

    /**
     * The app's own folder on the shared storage, ending in a slash (for example
     * {@code /storage/emulated/0/MusicPlayer/}); the theme config and caches live under it.
     * Looked up on each call, so it follows the shared storage the process has now.
     */
    public static String getBasePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/MusicPlayer/";
    }

    /**
     * The last part of a path with its extension: the file name of a file, the folder name of a
     * folder ({@code /a/b/song.mp3} gives {@code song.mp3}, {@code /a/Rock} gives {@code Rock}).
     * A trailing slash is ignored. Null gives "".
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        int end = path.length();
        while (end > 1 && path.charAt(end - 1) == '/') {
            end--;
        }
        int start = path.lastIndexOf('/', end - 1) + 1;
        return path.substring(start, end);
    }

    /**
     * The file name without its extension ({@code /a/b/song.mp3} gives {@code song}). A name
     * whose only dot is its first character (a hidden file) keeps it.
     */
    public static String getNameWithoutExtension(String path) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension of the file name, "" when it has none.
     *
     * @param withDot true for {@code ".mp3"}, false for {@code "mp3"}
     */
    public static String getFileExtension(String path, boolean withDot) {
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return "";
        }
        return withDot ? name.substring(dot) : name.substring(dot + 1);
    }

    /**
     * The folder that holds the path, without a trailing slash ({@code /a/b/song.mp3} gives
     * {@code /a/b}); "" when the path names no folder.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        if (slash < 0) {
            return "";
        }
        return slash == 0 ? "/" : path.substring(0, slash);
    }

    /**
     * Puts the suffix between the file name and its extension
     * ({@code /a/song.mp3} and {@code _clip} give {@code /a/song_clip.mp3}).
     */
    public static String appendSuffix(String path, String suffix) {
        String extension = getFileExtension(path, true);
        return path.substring(0, path.length() - extension.length()) + suffix + extension;
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes the file; true when it is gone afterwards.
     */
    public static boolean delete(File file) {
        return file == null || !file.exists() || file.delete();
    }

    /**
     * Makes sure the path exists, creating the missing parent folders first.
     *
     * @param isFile true to create an empty file at the path, false to create a folder
     */
    public static void createFile(String path, boolean isFile) throws IOException {
        File file = new File(path);
        if (!isFile) {
            if (!file.isDirectory() && !file.mkdirs()) {
                throw new IOException("Cannot create folder " + path);
            }
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create folder " + parent);
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Cannot create file " + path);
        }
    }
}

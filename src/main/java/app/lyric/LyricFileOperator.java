package app.lyric;

import com.prisario.music.entity.LyricFile;

import java.io.File;
import java.util.Collections;

import app.file.FileOperation;

/**
 * Deletes and renames lyric files off the main thread. The callback gets, on the main thread,
 * the list of files the operation succeeded on and its size (1 on success, 0 on failure).
 */
public final class LyricFileOperator {

    private LyricFileOperator() {
    }

    public static void delete(LyricFile file, FileOperation.Callback callback) {
        FileOperation.execute(Collections.singletonList(file), new FileOperation.Action<LyricFile>() {
            @Override
            public boolean perform(LyricFile item) {
                File target = new File(item.getPath());
                return target.delete() || !target.exists();
            }
        }, callback);
    }

    /**
     * Moves the file to newPath; it fails when a file is already there, so nothing is
     * overwritten. The LyricFile itself is left as it was: the caller updates it.
     */
    public static void rename(LyricFile file, final String newPath, FileOperation.Callback callback) {
        FileOperation.execute(Collections.singletonList(file), new FileOperation.Action<LyricFile>() {
            @Override
            public boolean perform(LyricFile item) {
                File target = new File(newPath);
                return !target.exists() && new File(item.getPath()).renameTo(target);
            }
        }, callback);
    }
}

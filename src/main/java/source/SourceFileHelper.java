package source;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.file.FileOperation;
import data.BackgroundTask;
import fileop.ListItem;
import util.ApplicationProvider;
import util.BackgroundRunner;
import util.DebugConfig;
import util.FileNameUtils;

/**
 * Deletes songs' files from the device (ActivityDeletedMusic's "delete file"): each file, and its
 * entry in the media store, so the system forgets it too.
 */
public final class SourceFileHelper {

    /** Told, off the main thread, which songs' files are gone: to record it before the result. */
    public interface OnDeletedListener {
        void onDeleted(List<ListItem> deleted);
    }

    private static final String TAG = "SourceFileHelper";

    private SourceFileHelper() {
    }

    /**
     * Deletes the files of the songs off the main thread. The songs whose file is gone afterwards
     * come as list items ({@link MusicItemData}) first to {@code onDeleted} (may be null), still
     * off the main thread, then with their count to {@code callback} (may be null) on the main
     * thread.
     */
    public static void deleteFiles(List<Music> musics, final OnDeletedListener onDeleted, final FileOperation.Callback callback) {
        final List<Music> work = musics == null ? new ArrayList<Music>() : new ArrayList<>(musics);
        BackgroundTask.execute(() -> {
            ContentResolver resolver = ApplicationProvider.getInstance().getApplication().getContentResolver();
            final List<ListItem> deleted = new ArrayList<>();
            for (Music music : work) {
                if (music != null && deleteFile(resolver, music)) {
                    deleted.add(new ListItem(new MusicItemData(music)));
                }
            }
            if (onDeleted != null) {
                onDeleted.onDeleted(deleted);
            }
            if (callback != null) {
                BackgroundRunner.getInstance().post(() -> callback.onResult(deleted, deleted.size()));
            }
        });
    }

    /** Deletes one song's file and its media store entry; true when the file is gone. */
    private static boolean deleteFile(ContentResolver resolver, Music music) {
        String path = music.getPath();
        File file = path == null ? null : new File(path);
        try {
            // Where the app may not write the file itself, deleting the entry deletes the file.
            FileNameUtils.delete(file);
            if (music.getId() > 0) {
                resolver.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()), null, null);
            }
        } catch (RuntimeException e) {
            // E.g. no permission to change another app's file: that song stays.
            DebugConfig.logError(TAG, e);
        }
        return file == null || !file.exists();
    }
}

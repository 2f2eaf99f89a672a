package com.prisario.music.model.scan;

import android.app.Application;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.config.MusicPreferences;
import data.BackgroundTask;
import data.MusicManager;
import event.ListEvent;
import event.MusicListChangedEvent;
import player.PlayerManager;
import util.ApplicationProvider;
import util.BackgroundRunner;
import util.DebugConfig;

/**
 * The library scan: reads the device's media store (MediaStore.Audio.Media), keeps the songs the
 * scan settings allow (the folders chosen in ScanSettingActivity, and the MusicPreferences
 * filters for small files, short files and ringtones), makes the stored library match them
 * ({@link MusicManager#syncLibrary}) and tells the open lists to reload. One scan runs at a time;
 * the scan screen drives it with {@link #start} and shows the progress it reports.
 */
public final class MusicScanner {

    /** Receives a running scan's progress and end, on the main thread. */
    public interface Listener {
        /** The scan looked at song {@code index} (from 1) of {@code total}, at this path. */
        void onScanProgress(int index, int total, String path);

        /** The scan ended; a cancelled scan changed nothing. */
        void onScanFinished(ScanResult result);
    }

    /** ListEvent type of a change to the songs themselves (type 1 is a saved order). */
    public static final int LIST_EVENT_SCANNED = 0;

    private static volatile MusicScanner instance;

    private volatile boolean scanning;
    private volatile boolean cancelled;

    private MusicScanner() {
    }

    public static MusicScanner getInstance() {
        if (instance == null) {
            synchronized (MusicScanner.class) {
                if (instance == null) {
                    instance = new MusicScanner();
                }
            }
        }
        return instance;
    }

    /** Whether a scan is running now. */
    public boolean isScanning() {
        return scanning;
    }

    /**
     * Starts a scan in the background over the given folders (paths as ScanSettingActivity
     * returns them; null or empty scans the whole device). Returns false, and starts nothing,
     * while another scan runs.
     */
    public boolean start(final Collection<String> folders, final Listener listener) {
        synchronized (this) {
            if (scanning) {
                return false;
            }
            scanning = true;
            cancelled = false;
        }
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                runScan(folders, listener);
            }
        });
        return true;
    }

    /** Asks the running scan to stop before it writes anything. */
    public void cancel() {
        cancelled = true;
    }

    private void runScan(Collection<String> folders, final Listener listener) {
        ScanResult result;
        try {
            result = read(normalizeFolders(folders), listener);
        } catch (RuntimeException e) {
            // No access to the media store (e.g. the permission was refused): keep the library.
            DebugConfig.logError("MusicScanner", e);
            result = ScanResult.failed();
        } finally {
            synchronized (this) {
                scanning = false;
            }
        }
        if (result.hasChanges()) {
            // Set and library screens listen for the first, song lists for the second.
            PlayerManager.getInstance().postEvent(new MusicListChangedEvent());
            PlayerManager.getInstance().postEvent(new ListEvent(LIST_EVENT_SCANNED));
        }
        if (listener != null) {
            final ScanResult finished = result;
            BackgroundRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onScanFinished(finished);
                }
            });
        }
    }

    /** Reads the media store, filters it and, unless cancelled, stores the result. */
    private ScanResult read(List<String> folders, final Listener listener) {
        Application application = ApplicationProvider.getInstance().getApplication();
        MusicPreferences preferences = MusicPreferences.getInstance();
        long minSize = preferences.isIgnore50KMusic() ? preferences.getExcludeMusicSize() : 0;
        long minDuration = preferences.isIgnore60SecondsMusic() ? preferences.getExcludeMusicDuration() : 0;
        boolean ignoreRingtones = preferences.isIgnoreRingtone();
        boolean hasGenre = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;

        List<String> projection = new ArrayList<>();
        String[] columns = {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.YEAR,
                MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        for (String column : columns) {
            projection.add(column);
        }
        if (hasGenre) {
            // The genre column exists in the media store from Android 11 on.
            projection.add(MediaStore.Audio.Media.GENRE);
        }

        List<Music> kept = new ArrayList<>();
        int found = 0;
        try (Cursor cursor = application.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection.toArray(new String[0]),
                null, null, null)) {
            if (cursor == null) {
                // Without a media store nothing can be read; an empty scan would empty the library.
                return ScanResult.failed();
            }
            int total = cursor.getCount();
            while (cursor.moveToNext()) {
                if (cancelled) {
                    return new ScanResult(kept.size(), 0, 0, 0, true);
                }
                found++;
                final String path = cursor.getString(1);
                reportProgress(listener, found, total, path);
                if (path == null || !inFolders(path, folders)) {
                    continue;
                }
                boolean ringtone = cursor.getInt(12) != 0 || cursor.getInt(13) != 0 || cursor.getInt(14) != 0;
                long size = cursor.getLong(9);
                long duration = cursor.getLong(8);
                if (size < minSize || duration < minDuration || (ignoreRingtones && ringtone)) {
                    continue;
                }
                Music music = new Music();
                music.setId(cursor.getInt(0));
                music.setPath(path);
                music.setTitle(cursor.getString(2));
                music.setArtist(cursor.getString(3));
                music.setAlbum(cursor.getString(4));
                music.setAlbumId(cursor.getLong(5));
                music.setYear(cursor.getInt(6));
                music.setTrack(cursor.getInt(7));
                music.setDuration((int) duration);
                music.setSize(size);
                // The media store counts in seconds, the app in milliseconds.
                music.setDateAdded(cursor.getLong(10) * 1000);
                music.setDateModified(cursor.getLong(11) * 1000);
                if (hasGenre) {
                    music.setGenre(cursor.getString(15));
                }
                kept.add(music);
            }
        }
        if (cancelled) {
            return new ScanResult(kept.size(), 0, 0, 0, true);
        }
        return MusicManager.getInstance().syncLibrary(kept);
    }

    private static void reportProgress(final Listener listener, final int index, final int total,
                                       final String path) {
        if (listener != null) {
            BackgroundRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    listener.onScanProgress(index, total, path);
                }
            });
        }
    }

    /** Whether the file lies in one of the folders (or below); no folders means anywhere. */
    private static boolean inFolders(String path, List<String> folders) {
        if (folders.isEmpty()) {
            return true;
        }
        for (String folder : folders) {
            if (folder.equals("/") || path.startsWith(folder + "/")) {
                return true;
            }
        }
        return false;
    }

    /** The chosen folders without trailing slashes ("/a/" and "/a" are the same folder). */
    private static List<String> normalizeFolders(Collection<String> folders) {
        List<String> result = new ArrayList<>();
        if (folders != null) {
            for (String folder : folders) {
                if (folder == null || folder.isEmpty()) {
                    continue;
                }
                String normalized = folder;
                while (normalized.length() > 1 && normalized.endsWith("/")) {
                    normalized = normalized.substring(0, normalized.length() - 1);
                }
                result.add(normalized);
            }
        }
        return result;
    }
}

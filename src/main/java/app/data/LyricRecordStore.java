package app.data;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import player.PlayerManager;
import util.ApplicationProvider;
import util.BackgroundRunner;
import util.DebugConfig;

/**
 * Remembers which lyric file the user chose for each song (keyed by the song's file path), so the
 * choice outlives the song objects: {@link data.MusicManager} hands it to every song it reads, and
 * {@link loader.LyricLoader} reads it from there. A stored path starting with "NONE" means the user
 * chose no lyric; a song without a record gets the .lrc file beside it, if any.
 * <p>
 * The records are read once into memory; reads are answered from there, writes go to the
 * database off the main thread, one after another.
 */
public final class LyricRecordStore {

    private static final String TABLE = "lyric_record";

    private static final Object LOCK = new Object();
    /** One thread, so the writes reach the database in the order they were made. */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "lyric-records");
        // The idle writer must not keep a plain JVM host (tests, the launcher) running.
        thread.setDaemon(true);
        return thread;
    });
    /** Song path to lyric path; null until first used. */
    private static Map<String, String> records;
    private static Helper helper;
    /** The application the database was opened for; a new one (a restarted app) reopens it. */
    private static Application helperApp;

    private LyricRecordStore() {
    }

    /** The lyric path chosen for the song at musicPath, or null when none was chosen. */
    public static String getLyricPath(String musicPath) {
        if (musicPath == null) {
            return null;
        }
        synchronized (LOCK) {
            return records().get(musicPath);
        }
    }

    /**
     * Stores lyricPath as the song's lyric; null drops the record, so the song goes back to the
     * .lrc file beside it.
     */
    public static void setLyricPath(final String musicPath, final String lyricPath) {
        if (musicPath == null) {
            return;
        }
        synchronized (LOCK) {
            if (lyricPath == null) {
                records().remove(musicPath);
            } else {
                records().put(musicPath, lyricPath);
            }
        }
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = db();
                    if (lyricPath == null) {
                        db.delete(TABLE, "music_path = ?", new String[]{musicPath});
                    } else {
                        ContentValues values = new ContentValues();
                        values.put("music_path", musicPath);
                        values.put("lyric_path", lyricPath);
                        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                } catch (RuntimeException e) {
                    DebugConfig.logError("LyricRecordStore", e);
                }
            }
        });
    }

    /**
     * A lyric file moved from oldPath to newPath (renamed), or was deleted (newPath null): every
     * song that chose it follows it (or loses its choice), in the records and in the play queue.
     * onDone (may be null) then runs on the main thread.
     */
    public static void updatePath(final String oldPath, final String newPath, final Runnable onDone) {
        WRITER.execute(new Runnable() {
            @Override
            public void run() {
                if (oldPath != null) {
                    synchronized (LOCK) {
                        for (Map.Entry<String, String> entry : records().entrySet()) {
                            if (oldPath.equals(entry.getValue())) {
                                entry.setValue(newPath);
                            }
                        }
                        records().values().removeIf(TextUtils::isEmpty);
                    }
                    try {
                        SQLiteDatabase db = db();
                        if (newPath == null) {
                            db.delete(TABLE, "lyric_path = ?", new String[]{oldPath});
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("lyric_path", newPath);
                            db.update(TABLE, values, "lyric_path = ?", new String[]{oldPath});
                        }
                    } catch (RuntimeException e) {
                        DebugConfig.logError("LyricRecordStore", e);
                    }
                }
                BackgroundRunner.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if (oldPath != null) {
                            updateQueue(oldPath, newPath);
                        }
                        if (onDone != null) {
                            onDone.run();
                        }
                    }
                });
            }
        });
    }

    /** The queued songs that showed the old file take the new one (the play screens reload it). */
    private static void updateQueue(final String oldPath, final String newPath) {
        PlayerManager.getInstance().updateMusic((music, position) -> {
            Music song = (Music) music;
            if (oldPath.equals(song.getLyricPath())) {
                song.setLyricPath(newPath);
                return true;
            }
            return false;
        }, null);
    }

    /** Must hold LOCK. */
    private static Map<String, String> records() {
        checkApplication();
        if (records == null) {
            records = new HashMap<>();
            try (Cursor cursor = db().query(TABLE, new String[]{"music_path", "lyric_path"},
                    null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    records.put(cursor.getString(0), cursor.getString(1));
                }
            } catch (RuntimeException e) {
                DebugConfig.logError("LyricRecordStore", e);
            }
        }
        return records;
    }

    private static SQLiteDatabase db() {
        synchronized (LOCK) {
            checkApplication();
            return helper.getWritableDatabase();
        }
    }

    /** Must hold LOCK. */
    private static void checkApplication() {
        Application app = ApplicationProvider.getInstance().getApplication();
        if (helper == null || app != helperApp) {
            if (helper != null) {
                helper.close();
            }
            helperApp = app;
            helper = new Helper(app);
            records = null;
        }
    }

    /** The database of the records: one row per song that has a chosen lyric. */
    private static final class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "lyric_record.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (music_path TEXT PRIMARY KEY, lyric_path TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 is the first.
        }
    }
}

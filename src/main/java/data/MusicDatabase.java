package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own music library database: the songs the last scan kept (keyed by their MediaStore
 * id) with what the user changed about them, the playlists and their order, play history, hidden
 * folders and artwork picked for sets. {@link MusicManager} is its only user; the built-in lists
 * (all songs, recently added, most played, albums, ...) are queries over these tables.
 */
public class MusicDatabase extends SQLiteOpenHelper {

    static final String NAME = "music_library.db";
    static final int VERSION = 1;

    /** Songs. {@code id} is the MediaStore id; {@code folder} is the parent path of {@code path}. */
    static final String MUSIC = "music";
    /** Playlists; row 1 is the favourites, which cannot be renamed or deleted. */
    static final String PLAYLIST = "playlist";
    /** Songs of each playlist, in the playlist's order ({@code position}, from 1). */
    static final String PLAYLIST_MEMBER = "playlist_member";
    /** How often and when each song was last played. */
    static final String PLAY_HISTORY = "play_history";
    /** Folders whose songs are hidden from the library lists. */
    static final String HIDDEN_FOLDER = "hidden_folder";
    /**
     * Artwork picked for a set: {@code set_id} is the set's id (-4 artist, -5 album, -6 folder,
     * -8 genre, or a playlist's id) and {@code name} its name ("" for playlists).
     */
    static final String SET_ARTWORK = "set_artwork";

    public MusicDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + MUSIC + " ("
                + "id INTEGER PRIMARY KEY, "
                + "title TEXT, "
                + "artist TEXT, "
                + "album TEXT, "
                + "album_id INTEGER NOT NULL DEFAULT 0, "
                + "genre TEXT, "
                + "year INTEGER NOT NULL DEFAULT 0, "
                + "track INTEGER NOT NULL DEFAULT 0, "
                + "duration INTEGER NOT NULL DEFAULT 0, "
                + "size INTEGER NOT NULL DEFAULT 0, "
                + "path TEXT NOT NULL, "
                + "folder TEXT NOT NULL, "
                + "date_added INTEGER NOT NULL DEFAULT 0, "
                + "date_modified INTEGER NOT NULL DEFAULT 0, "
                // 0 removed by the user, 1 in the library, 2 file deleted (see MusicManager).
                + "delete_state INTEGER NOT NULL DEFAULT 1, "
                + "hidden INTEGER NOT NULL DEFAULT 0, "
                // The lyric's time offset the user set for the song, in milliseconds.
                + "time_offset INTEGER NOT NULL DEFAULT 0, "
                + "artwork TEXT)");
        db.execSQL("CREATE INDEX music_path ON " + MUSIC + " (path)");
        db.execSQL("CREATE INDEX music_folder ON " + MUSIC + " (folder)");
        db.execSQL("CREATE TABLE " + PLAYLIST + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT UNIQUE, "
                + "position INTEGER NOT NULL DEFAULT 0, "
                + "date_created INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + PLAYLIST_MEMBER + " ("
                + "playlist_id INTEGER NOT NULL, "
                + "music_id INTEGER NOT NULL, "
                + "position INTEGER NOT NULL DEFAULT 0, "
                + "date_added INTEGER NOT NULL DEFAULT 0, "
                + "PRIMARY KEY (playlist_id, music_id))");
        db.execSQL("CREATE TABLE " + PLAY_HISTORY + " ("
                + "music_id INTEGER PRIMARY KEY, "
                + "play_count INTEGER NOT NULL DEFAULT 0, "
                + "last_played INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + HIDDEN_FOLDER + " (path TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE " + SET_ARTWORK + " ("
                + "set_id INTEGER NOT NULL, "
                + "name TEXT NOT NULL, "
                + "path TEXT NOT NULL, "
                + "PRIMARY KEY (set_id, name))");
        // The favourites exist from the start; their name comes from the resources when read.
        ContentValues favourites = new ContentValues();
        favourites.put("id", 1);
        favourites.put("position", 0);
        favourites.put("date_created", System.currentTimeMillis());
        db.insert(PLAYLIST, null, favourites);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the first; later versions add their steps here.
    }
}

package data;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.ScanResult;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.config.MusicPreferences;
import app.data.LyricRecordStore;
import audio.mp3.free.music.player.R;
import util.ApplicationProvider;
import util.DebugConfig;
import util.FileNameUtils;

/**
 * The music library: the songs the last scan kept, and everything the user keeps about them
 * (playlists and their order, favourites, play history, hidden songs and folders, removed songs,
 * picked artwork), stored in {@link MusicDatabase}. Every list the screens show is a query here:
 * a set's songs ({@link #getMusicList(MusicSet)}), the albums, artists, genres and folders
 * ({@link #getMusicSets(int)}), the playlists ({@link #getPlaylists(boolean)}). Song ids are
 * MediaStore ids. The methods touch the database, so they run off the main thread.
 *
 * <p>Set ids: 1 favourites and above 1 playlists; -1 all songs, -2 recently played, -3 recently
 * added, -11 most played (the last three cut to {@link PlaylistLimitStore#getLimit()}); -4
 * artist, -5 album, -6 folder, -8 genre (a set of these kinds is one artist, ... named by the
 * set's name; a folder's name and path are its path); -14 hidden folders, -15 removed songs,
 * -16 the music directory (every song of the library, hidden ones too), -18 hidden songs. The
 * lists of all songs, of a kind and of the automatic lists leave out hidden and removed songs.
 */
public final class MusicManager {

    /** Delete state of a song the user removed from the library (listed in set -15). */
    public static final int DELETE_STATE_REMOVED = 0;
    /** Delete state of a song in the library. */
    public static final int DELETE_STATE_NORMAL = 1;
    /** Delete state of a song whose file the app deleted; the next scan drops it. */
    public static final int DELETE_STATE_DELETED = 2;

    /** Songs in the library, hidden or not. */
    private static final String IN_LIBRARY = "m.delete_state = 1";
    /** Songs the library lists show: in the library, not hidden, not in a hidden folder. */
    private static final String VISIBLE = "m.delete_state = 1 AND m.hidden = 0"
            + " AND m.folder NOT IN (SELECT path FROM hidden_folder)";

    private static final String SONG_COLUMNS = "m.id, m.title, m.artist, m.album, m.album_id,"
            + " m.genre, m.year, m.track, m.duration, m.size, m.path, m.date_added,"
            + " m.date_modified, m.delete_state, m.artwork,"
            + " EXISTS (SELECT 1 FROM playlist_member f WHERE f.playlist_id = 1"
            + " AND f.music_id = m.id),"
            + " m.time_offset";

    /** Largest number of values bound in one statement (SQLite allows 999). */
    private static final int MAX_BOUND = 500;

    private static volatile MusicManager instance;

    private final Application application;
    private final MusicDatabase database;

    private MusicManager(Application application) {
        this.application = application;
        this.database = new MusicDatabase(application);
    }

    public static MusicManager getInstance() {
        if (instance == null) {
            synchronized (MusicManager.class) {
                if (instance == null) {
                    instance = new MusicManager(ApplicationProvider.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return database.getWritableDatabase();
    }

    // ---- songs ----

    /** The songs of the built-in set with this id (e.g. -1 all songs, -18 hidden songs). */
    public ArrayList<Music> getMusicList(int setId) {
        return getMusicList(new MusicSet(setId), false);
    }

    /** The songs of the set, in the order the list screens show it. */
    public ArrayList<Music> getMusicList(MusicSet set) {
        return getMusicList(set, false);
    }

    /**
     * The songs of the set, sorted by the set's sort settings: those of the song-select screen
     * when forSelect is true, those of the list screens otherwise. Recently played and most
     * played keep their own order. An unknown set, or the play queue (-9), has no songs here.
     */
    public ArrayList<Music> getMusicList(MusicSet set, boolean forSelect) {
        if (set == null) {
            return new ArrayList<>();
        }
        SongQuery query = buildQuery(set, true);
        ArrayList<Music> musics = querySongs(query);
        if (!query.fixedOrder) {
            MusicPreferences preferences = MusicPreferences.getInstance();
            sortSongs(musics, preferences.resolveSortStyle(set.getId(), forSelect),
                    preferences.isSortReverse(set.getId(), forSelect));
        }
        return musics;
    }

    /** The listed songs directly in the folder (not in its subfolders), sorted by title. */
    public ArrayList<Music> getMusicsByFolder(String folderPath) {
        SongQuery query = new SongQuery();
        query.and(VISIBLE);
        query.and("m.folder = ?", normalizeFolder(folderPath));
        ArrayList<Music> musics = querySongs(query);
        sortSongs(musics, "title", false);
        return musics;
    }

    /**
     * The given songs as the library holds them now, in the given order; songs that left the
     * library (or never were in it) are dropped. A song given twice comes back twice.
     */
    public ArrayList<Music> getMusicsByList(List<Music> musics) {
        ArrayList<Music> result = new ArrayList<>();
        if (musics == null || musics.isEmpty()) {
            return result;
        }
        List<String> ids = new ArrayList<>();
        for (Music music : musics) {
            if (music != null && music.getId() > 0) {
                ids.add(String.valueOf(music.getId()));
            }
        }
        Map<Integer, Music> stored = new HashMap<>();
        for (int start = 0; start < ids.size(); start += MAX_BOUND) {
            List<String> chunk = ids.subList(start, Math.min(ids.size(), start + MAX_BOUND));
            SongQuery query = new SongQuery();
            query.and(IN_LIBRARY);
            query.and("m.id IN (" + placeholders(chunk.size()) + ")", chunk.toArray(new String[0]));
            for (Music music : querySongs(query)) {
                stored.put(music.getId(), music);
            }
        }
        for (Music music : musics) {
            Music current = music != null ? stored.get(music.getId()) : null;
            if (current != null) {
                // A copy per entry, so a song given twice is two objects the caller may change.
                result.add(current.copy());
            }
        }
        return result;
    }

    /** How many songs the set with this id has (a built-in set or a playlist). */
    public int getCount(int setId) {
        SongQuery query = buildQuery(new MusicSet(setId), true);
        if (query.empty) {
            return 0;
        }
        return (int) DatabaseUtils.longForQuery(db(),
                "SELECT COUNT(*) FROM (" + query.sql("m.id") + ")", query.args());
    }

    /** The library id of the song stored at this path, or -1 when there is none. */
    public int findMusicId(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        try (Cursor cursor = db().rawQuery("SELECT id FROM music WHERE path = ? AND delete_state != ?"
                + " LIMIT 1", new String[]{path, String.valueOf(DELETE_STATE_DELETED)})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /**
     * Adds a song the app itself wrote (e.g. a clip) to the library. Its id is its MediaStore id:
     * the song's own when it has one, otherwise the one the media store gives its path. Returns
     * that id, or -1 when the media store does not know the file.
     */
    public int insertMusic(Music music) {
        if (music == null || TextUtils.isEmpty(music.getPath())) {
            return -1;
        }
        int id = music.getId() > 0 ? music.getId() : queryMediaStoreId(music.getPath());
        if (id <= 0) {
            return -1;
        }
        music.setId(id);
        music.setDeleteState(DELETE_STATE_NORMAL);
        if (music.getDateAdded() <= 0) {
            music.setDateAdded(System.currentTimeMillis());
        }
        ContentValues values = scannedValues(music);
        values.put("delete_state", DELETE_STATE_NORMAL);
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            if (db.update("music", values, "id = ?", new String[]{String.valueOf(id)}) == 0) {
                values.put("id", id);
                db.insertOrThrow("music", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return id;
    }

    /**
     * Writes back what the songs now say: tags, file details and delete state (e.g. restored
     * from the removed songs, or their file deleted).
     */
    public void updateMusics(List<Music> musics) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                if (music == null || music.getId() <= 0) {
                    continue;
                }
                ContentValues values = scannedValues(music);
                if (TextUtils.isEmpty(music.getPath())) {
                    // A song object without a path (e.g. built by hand) keeps the stored one.
                    values.remove("path");
                    values.remove("folder");
                }
                values.put("delete_state", music.getDeleteState());
                db.update("music", values, "id = ?", new String[]{String.valueOf(music.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Hides the songs from the library lists (they move to set -18), or shows them again. */
    public void setHidden(List<Music> musics, boolean hidden) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (Music music : musics) {
            if (music != null && music.getId() > 0) {
                ids.add(music.getId());
            }
        }
        setHiddenIds(ids, hidden);
    }

    /** Stores artwork the user picked for the song; null returns it to the file's own art. */
    public void updateMusicArtwork(Music music, String artworkPath) {
        if (music == null || music.getId() <= 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("artwork", artworkPath);
        db().update("music", values, "id = ?", new String[]{String.valueOf(music.getId())});
    }

    /** Keeps the song's lyric time offset (milliseconds; positive shows each line earlier). */
    public void setTimeOffset(Music music) {
        db().execSQL("UPDATE music SET time_offset = ? WHERE id = ?",
                new Object[]{music.getTimeOffset(), music.getId()});
    }

    /**
     * Counts one play of the song, for recently played (-2) and most played (-11). The player
     * calls this when a song starts.
     */
    public void recordPlay(Music music) {
        if (music == null || music.getId() <= 0) {
            return;
        }
        String[] id = {String.valueOf(music.getId())};
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.execSQL("INSERT OR IGNORE INTO play_history (music_id, play_count, last_played)"
                    + " VALUES (?, 0, 0)", id);
            db.execSQL("UPDATE play_history SET play_count = play_count + 1, last_played = ?"
                    + " WHERE music_id = ?", new Object[]{System.currentTimeMillis(), id[0]});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- sets ----

    /** The sets of one kind: -4 artists, -5 albums, -6 folders, -8 genres, -14 hidden folders. */
    public ArrayList<MusicSet> getMusicSets(int setId) {
        return getMusicSets(setId, false);
    }

    /**
     * The sets of one kind with their song counts and artwork, sorted by the kind's sort
     * settings (for folders, those of the song-select screen when forSelect is true). Hidden
     * folders (-14) come as folder sets (-6) with the count of their songs. Other ids have no
     * sets here (playlists: {@link #getPlaylists(boolean)}).
     */
    public ArrayList<MusicSet> getMusicSets(int setId, boolean forSelect) {
        if (setId == MusicSet.HIDDEN_FOLDERS) {
            return queryHiddenFolders();
        }
        if (groupColumn(setId) == null) {
            return new ArrayList<>();
        }
        List<Group> groups = queryGroups(setId, null);
        MusicPreferences preferences = MusicPreferences.getInstance();
        String style;
        boolean reverse;
        if (setId == MusicSet.ALBUM) {
            style = preferences.getAlbumSortStyle();
            reverse = preferences.isAlbumSortReverse();
        } else if (setId == MusicSet.ARTIST) {
            style = preferences.getArtistSortStyle();
            reverse = preferences.isArtistSortReverse();
        } else if (setId == MusicSet.FOLDER) {
            style = preferences.getFolderSortStyle(forSelect);
            reverse = preferences.isFolderSortReverse(forSelect);
        } else {
            style = preferences.getString("genre_sort", "genres");
            reverse = preferences.getBoolean("genre_sort_reverse", false);
        }
        return sortGroups(groups, style, reverse);
    }

    /**
     * One artist (-4), album (-5), folder (-6) or genre (-8) set by name, with its song count
     * and artwork; its count is 0 when no listed song has that name.
     */
    public MusicSet getMusicSet(int setId, String name) {
        MusicSet set = new MusicSet(setId, name, 0);
        if (setId == MusicSet.FOLDER) {
            set.setName(normalizeFolder(name));
            set.setPath(set.getName());
        }
        refreshSet(set);
        return set;
    }

    /**
     * Reads the set's current details from the library into it: song count, and as the kind
     * has them, name (playlists), artist (albums), album count (artists) and artwork.
     */
    public void refreshSet(MusicSet set) {
        if (set == null) {
            return;
        }
        int id = set.getId();
        if (id >= 1) {
            try (Cursor cursor = db().rawQuery("SELECT p.name, p.position,"
                    + " (SELECT path FROM set_artwork a WHERE a.set_id = p.id AND a.name = '')"
                    + " FROM playlist p WHERE p.id = ?", new String[]{String.valueOf(id)})) {
                if (cursor.moveToFirst()) {
                    set.setName(id == MusicSet.FAVORITE ? favoritesName() : cursor.getString(0));
                    set.setPosition(cursor.getInt(1));
                    set.setAlbumNetPath(cursor.getString(2));
                }
            }
            set.setMusicCount(getCount(id));
        } else if (groupColumn(id) != null) {
            List<Group> groups = queryGroups(id, set.getName() == null ? "" : set.getName());
            if (groups.isEmpty()) {
                set.setMusicCount(0);
                set.setAlbumCount(0);
                set.setAlbumNetPath(getSetArtwork(id, set.getName()));
            } else {
                MusicSet stored = groups.get(0).set;
                set.setMusicCount(stored.getMusicCount());
                set.setAlbumCount(stored.getAlbumCount());
                set.setAlbumNetPath(stored.getAlbumNetPath());
                if (id == MusicSet.ALBUM) {
                    set.setArtist(stored.getArtist());
                    set.setAlbumId(stored.getAlbumId());
                }
            }
        } else {
            set.setMusicCount(getCount(id));
        }
    }

    /**
     * Whether the set is still there: a playlist that was not deleted, or an artist, album,
     * folder or genre some listed song still has. The built-in sets always exist.
     */
    public boolean checkMusicSetExists(MusicSet set) {
        if (set == null) {
            return false;
        }
        int id = set.getId();
        if (id >= 1) {
            return DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM playlist WHERE id = ?",
                    new String[]{String.valueOf(id)}) > 0;
        }
        String column = groupColumn(id);
        if (column == null) {
            return true;
        }
        String name = id == MusicSet.FOLDER ? normalizeFolder(set.getName()) : nullToEmpty(set.getName());
        return DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM music m WHERE " + VISIBLE
                + " AND " + column + " = ?", new String[]{name}) > 0;
    }

    /**
     * Renames a playlist, or an album (-5), artist (-4) or genre (-8) on every song that has it,
     * in the library and, where the system allows it, in the media store (so the next scan keeps
     * the new name). The favourites and folders keep their names.
     */
    public void renameSet(MusicSet set, String newName) {
        if (set == null || TextUtils.isEmpty(newName)) {
            return;
        }
        int id = set.getId();
        if (id > MusicSet.FAVORITE) {
            ContentValues values = new ContentValues();
            values.put("name", newName);
            db().updateWithOnConflict("playlist", values, "id = ?", new String[]{String.valueOf(id)},
                    SQLiteDatabase.CONFLICT_IGNORE);
            return;
        }
        String field;
        String mediaColumn;
        if (id == MusicSet.ALBUM) {
            field = "album";
            mediaColumn = MediaStore.Audio.Media.ALBUM;
        } else if (id == MusicSet.ARTIST) {
            field = "artist";
            mediaColumn = MediaStore.Audio.Media.ARTIST;
        } else if (id == MusicSet.GENRE) {
            field = "genre";
            // The media store has a genre column on Android 11 and later only.
            mediaColumn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? MediaStore.Audio.Media.GENRE : null;
        } else {
            return;
        }
        String oldName = nullToEmpty(set.getName());
        List<Integer> ids = queryIds("SELECT id FROM music WHERE IFNULL(" + field + ", '') = ?"
                + " AND delete_state != ?", oldName, String.valueOf(DELETE_STATE_DELETED));
        if (mediaColumn != null) {
            updateMediaStore(ids, mediaColumn, newName);
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.execSQL("UPDATE music SET " + field + " = ? WHERE IFNULL(" + field + ", '') = ?",
                    new Object[]{newName, oldName});
            // The set's picked artwork follows it, unless the new name already has its own.
            db.execSQL("UPDATE OR IGNORE set_artwork SET name = ? WHERE set_id = ? AND name = ?",
                    new Object[]{newName, id, oldName});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Hides every song of each set (any kind of set), or shows the set's hidden songs again. */
    public void hideMusicSets(List<MusicSet> sets, boolean hidden) {
        if (sets == null) {
            return;
        }
        for (MusicSet set : sets) {
            if (set == null) {
                continue;
            }
            SongQuery query = buildQuery(set, false);
            if (query.empty) {
                continue;
            }
            if (!hidden) {
                query.and("m.hidden = 1");
            }
            setHiddenIds(queryIds(query.sql("m.id"), query.args()), hidden);
        }
    }

    /**
     * Hides the folders (folder sets: their path, or their name) with all their songs, or shows
     * them again. Hidden folders are listed in set -14.
     */
    public void hideFolders(List<MusicSet> folders, boolean hidden) {
        if (folders == null || folders.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MusicSet folder : folders) {
                if (folder == null) {
                    continue;
                }
                String path = normalizeFolder(folder.getPath() != null ? folder.getPath() : folder.getName());
                if (path.isEmpty()) {
                    continue;
                }
                if (hidden) {
                    db.execSQL("INSERT OR IGNORE INTO hidden_folder (path) VALUES (?)", new Object[]{path});
                } else {
                    db.delete("hidden_folder", "path = ?", new String[]{path});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The paths of the hidden folders, as FileNameUtils.getParentPath gives a song's folder. */
    public List<String> getMarkedFolders() {
        List<String> folders = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT path FROM hidden_folder ORDER BY path", null)) {
            while (cursor.moveToNext()) {
                folders.add(cursor.getString(0));
            }
        }
        return folders;
    }

    /** The artwork the user picked for a set (e.g. -5 and an album's name), or null. */
    public String getSetArtwork(int setId, String name) {
        String key = setId >= 1 ? "" : setId == MusicSet.FOLDER ? normalizeFolder(name) : nullToEmpty(name);
        try (Cursor cursor = db().rawQuery("SELECT path FROM set_artwork WHERE set_id = ? AND name = ?",
                new String[]{String.valueOf(setId), key})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Stores artwork picked for the set (null drops it) and puts it on the set object. With
     * applyToSongs, every song of the set gets it as its own artwork too.
     */
    public void updateMusicSetArtwork(MusicSet set, String artworkPath, boolean applyToSongs) {
        if (set == null) {
            return;
        }
        int id = set.getId();
        String key = id >= 1 ? "" : id == MusicSet.FOLDER ? normalizeFolder(set.getName()) : nullToEmpty(set.getName());
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            if (artworkPath == null) {
                db.delete("set_artwork", "set_id = ? AND name = ?", new String[]{String.valueOf(id), key});
            } else {
                db.execSQL("INSERT OR REPLACE INTO set_artwork (set_id, name, path) VALUES (?, ?, ?)",
                        new Object[]{id, key, artworkPath});
            }
            if (applyToSongs) {
                SongQuery query = buildQuery(set, false);
                if (!query.empty) {
                    List<Object> args = new ArrayList<Object>(Arrays.asList(query.args()));
                    args.add(0, artworkPath);
                    db.execSQL("UPDATE music SET artwork = ? WHERE id IN (" + query.sql("m.id") + ")",
                            args.toArray());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        set.setAlbumNetPath(artworkPath);
    }

    /** Whether any song or set still uses this artwork file. */
    public boolean isArtworkInUse(String artworkPath) {
        if (artworkPath == null) {
            return false;
        }
        return DatabaseUtils.longForQuery(db(), "SELECT (SELECT COUNT(*) FROM music WHERE artwork = ?)"
                + " + (SELECT COUNT(*) FROM set_artwork WHERE path = ?)",
                new String[]{artworkPath, artworkPath}) > 0;
    }

    // ---- playlists ----

    /**
     * The user's playlists with their song counts and artwork, sorted by the playlist sort
     * settings; with withFavorites the favourites (id 1) come first.
     */
    public ArrayList<MusicSet> getPlaylists(boolean withFavorites) {
        List<Group> groups = new ArrayList<>();
        MusicSet favorites = null;
        try (Cursor cursor = db().rawQuery("SELECT p.id, p.name, p.position, p.date_created,"
                + " (SELECT COUNT(*) FROM playlist_member pm JOIN music m ON m.id = pm.music_id"
                + " WHERE pm.playlist_id = p.id AND " + VISIBLE + "),"
                + " (SELECT path FROM set_artwork a WHERE a.set_id = p.id AND a.name = '')"
                + " FROM playlist p ORDER BY p.position, p.id", null)) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                MusicSet set = new MusicSet(id, id == MusicSet.FAVORITE ? favoritesName() : cursor.getString(1),
                        cursor.getInt(4));
                set.setPosition(cursor.getInt(2));
                set.setAlbumNetPath(cursor.getString(5));
                if (id == MusicSet.FAVORITE) {
                    favorites = set;
                } else {
                    groups.add(new Group(set, cursor.getLong(3)));
                }
            }
        }
        MusicPreferences preferences = MusicPreferences.getInstance();
        ArrayList<MusicSet> playlists = sortGroups(groups, preferences.getString("playlist_sort", "default"),
                preferences.getBoolean("playlist_sort_reverse", false));
        if (withFavorites && favorites != null) {
            playlists.add(0, favorites);
        }
        return playlists;
    }

    /** Whether a playlist already has exactly this name. */
    public boolean containsName(String name) {
        if (name == null) {
            return false;
        }
        return DatabaseUtils.longForQuery(db(), "SELECT COUNT(*) FROM playlist WHERE name = ?",
                new String[]{name}) > 0;
    }

    /**
     * Creates an empty playlist at the end of the playlist order. Returns it, or null when the
     * name is empty or already taken.
     */
    public MusicSet createPlaylist(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            if (containsName(name)) {
                return null;
            }
            int position = (int) DatabaseUtils.longForQuery(db,
                    "SELECT IFNULL(MAX(position), 0) + 1 FROM playlist", null);
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("position", position);
            values.put("date_created", System.currentTimeMillis());
            long id = db.insert("playlist", null, values);
            if (id == -1) {
                return null;
            }
            db.setTransactionSuccessful();
            MusicSet set = new MusicSet((int) id, name, 0);
            set.setPosition(position);
            return set;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Adds the songs to the playlist (1 favourites, or a playlist's id), at its end or top as the
     * "playlist add position" setting says (0 end, 1 top). A song already in it is not added
     * again. Returns whether any song was added; false also for a set that is not a playlist.
     */
    public boolean addToSet(List<Music> musics, MusicSet set) {
        if (musics == null || musics.isEmpty() || set == null || set.getId() < MusicSet.FAVORITE) {
            return false;
        }
        String playlistId = String.valueOf(set.getId());
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            if (DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM playlist WHERE id = ?",
                    new String[]{playlistId}) == 0) {
                return false;
            }
            Set<Integer> present = new HashSet<>(queryIds(
                    "SELECT music_id FROM playlist_member WHERE playlist_id = ?", playlistId));
            List<Integer> added = new ArrayList<>();
            for (Music music : musics) {
                if (music != null && music.getId() > 0 && present.add(music.getId())) {
                    added.add(music.getId());
                }
            }
            if (added.isEmpty()) {
                return false;
            }
            int position;
            if (MusicPreferences.getInstance().getPlaylistAddPosition() == 1) {
                db.execSQL("UPDATE playlist_member SET position = position + ? WHERE playlist_id = ?",
                        new Object[]{added.size(), playlistId});
                position = 1;
            } else {
                position = (int) DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(position), 0) + 1"
                        + " FROM playlist_member WHERE playlist_id = ?", new String[]{playlistId});
            }
            long now = System.currentTimeMillis();
            for (Integer musicId : added) {
                ContentValues values = new ContentValues();
                values.put("playlist_id", set.getId());
                values.put("music_id", musicId);
                values.put("position", position++);
                values.put("date_added", now);
                db.insertOrThrow("playlist_member", null, values);
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** Adds the songs to each playlist; returns whether any playlist got a new song. */
    public boolean addToPlaylists(List<Music> musics, List<MusicSet> sets) {
        boolean added = false;
        if (sets != null) {
            for (MusicSet set : sets) {
                added |= addToSet(musics, set);
            }
        }
        return added;
    }

    /**
     * Takes the songs out of the playlist (1 favourites, or a playlist's id), or out of recently
     * played (-2) or most played (-11) by forgetting that part of their play history. The player
     * uses this to unmark a favourite.
     */
    public void removeFromSet(List<Music> musics, MusicSet set) {
        boolean history = set != null && (set.getId() == MusicSet.RECENT_PLAY || set.getId() == MusicSet.MOST_PLAYED);
        if (musics == null || set == null || (set.getId() < MusicSet.FAVORITE && !history)) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Music music : musics) {
                if (music == null) {
                    continue;
                }
                String id = String.valueOf(music.getId());
                if (set.getId() == MusicSet.RECENT_PLAY) {
                    // Out of recently played, the count of most played stays.
                    db.execSQL("UPDATE play_history SET last_played = 0 WHERE music_id = ?", new Object[]{id});
                } else if (set.getId() == MusicSet.MOST_PLAYED) {
                    db.execSQL("UPDATE play_history SET play_count = 0 WHERE music_id = ?", new Object[]{id});
                } else {
                    db.delete("playlist_member", "playlist_id = ? AND music_id = ?",
                            new String[]{String.valueOf(set.getId()), id});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Deletes the playlists (ids above 1; the favourites stay) with their songs and artwork. */
    public void deletePlaylists(List<MusicSet> sets) {
        if (sets == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (MusicSet set : sets) {
                if (set == null || set.getId() <= MusicSet.FAVORITE) {
                    continue;
                }
                String[] id = {String.valueOf(set.getId())};
                db.delete("playlist_member", "playlist_id = ?", id);
                db.delete("set_artwork", "set_id = ? AND name = ''", id);
                db.delete("playlist", "id = ?", id);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the playlists' order as the list gives it (positions from 1). */
    public void savePlaylistOrder(List<MusicSet> sets) {
        if (sets == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            int position = 0;
            for (MusicSet set : sets) {
                if (set == null || set.getId() <= MusicSet.FAVORITE) {
                    continue;
                }
                set.setPosition(++position);
                ContentValues values = new ContentValues();
                values.put("position", position);
                db.update("playlist", values, "id = ?", new String[]{String.valueOf(set.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the songs' order in the playlist with this id (positions from 1, as the list gives
     * them). Other sets have no order of their own and are left alone.
     */
    public void saveOrder(List<Music> musics, int setId) {
        if (musics == null || setId < MusicSet.FAVORITE) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            int position = 0;
            for (Music music : musics) {
                if (music == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("position", ++position);
                db.update("playlist_member", values, "playlist_id = ? AND music_id = ?",
                        new String[]{String.valueOf(setId), String.valueOf(music.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- scan ----

    /**
     * Makes the stored songs what a scan kept: new songs are added, changed ones get the media
     * store's details (what the user keeps about them stays), and songs the scan did not keep
     * are dropped with their playlist entries and play history. Runs in one transaction.
     */
    public ScanResult syncLibrary(List<Music> scanned) {
        Map<Integer, ContentValues> stored = new HashMap<>();
        try (Cursor cursor = db().rawQuery("SELECT id, title, artist, album, album_id, genre, year,"
                + " track, duration, size, path, folder, date_added, date_modified, delete_state"
                + " FROM music", null)) {
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                stored.put(cursor.getInt(0), values);
            }
        }
        int added = 0;
        int updated = 0;
        Set<Integer> kept = new HashSet<>();
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Music music : scanned) {
                if (music.getId() <= 0 || !kept.add(music.getId())) {
                    continue;
                }
                ContentValues values = scannedValues(music);
                ContentValues old = stored.get(music.getId());
                if (old == null) {
                    values.put("id", music.getId());
                    values.put("delete_state", DELETE_STATE_NORMAL);
                    db.insertOrThrow("music", null, values);
                    added++;
                } else {
                    boolean reappeared = old.getAsInteger("delete_state") == DELETE_STATE_DELETED;
                    if (reappeared || changed(old, values)) {
                        if (reappeared) {
                            // The file the app deleted is back: the song is in the library again.
                            values.put("delete_state", DELETE_STATE_NORMAL);
                        }
                        db.update("music", values, "id = ?", new String[]{String.valueOf(music.getId())});
                        updated++;
                    }
                }
            }
            int dropped = 0;
            for (Integer id : stored.keySet()) {
                if (!kept.contains(id)) {
                    String[] args = {String.valueOf(id)};
                    db.delete("music", "id = ?", args);
                    db.delete("playlist_member", "music_id = ?", args);
                    db.delete("play_history", "music_id = ?", args);
                    dropped++;
                }
            }
            db.setTransactionSuccessful();
            return new ScanResult(kept.size(), added, updated, dropped, false);
        } finally {
            db.endTransaction();
        }
    }

    // ---- queries ----

    /** A song query being built: tables, conditions with their values, natural order, limit. */
    private static final class SongQuery {
        final StringBuilder from = new StringBuilder("music m");
        final StringBuilder where = new StringBuilder();
        final List<String> args = new ArrayList<>();
        String order;
        int limit = -1;
        /** The list has an order of its own (recently played, most played), not the sort's. */
        boolean fixedOrder;
        /** The set has no songs in the library (the play queue, an unknown id). */
        boolean empty;

        void and(String condition, String... values) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append('(').append(condition).append(')');
            Collections.addAll(args, values);
        }

        String sql(String columns) {
            StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(from);
            // An empty set matches nothing; a query without conditions matches every row.
            sql.append(" WHERE ").append(empty ? "0" : where.length() == 0 ? "1" : where);
            if (order != null) {
                sql.append(" ORDER BY ").append(order);
            }
            if (limit >= 0) {
                sql.append(" LIMIT CAST(? AS INTEGER)");
            }
            return sql.toString();
        }

        String[] args() {
            List<String> all = new ArrayList<>(args);
            if (limit >= 0) {
                all.add(String.valueOf(limit));
            }
            return all.toArray(new String[0]);
        }
    }

    /**
     * The query for a set's songs. visibleOnly leaves out hidden songs and songs in hidden
     * folders; the sets that list exactly those (-14, -16, -18) and removed songs (-15) choose
     * their own songs either way.
     */
    private SongQuery buildQuery(MusicSet set, boolean visibleOnly) {
        SongQuery query = new SongQuery();
        String listed = visibleOnly ? VISIBLE : IN_LIBRARY;
        int id = set.getId();
        if (id >= MusicSet.FAVORITE) {
            query.from.append(" JOIN playlist_member p ON p.music_id = m.id");
            query.and(listed);
            query.and("p.playlist_id = ?", String.valueOf(id));
            query.order = "p.position, p.date_added";
            return query;
        }
        String column = groupColumn(id);
        if (column != null) {
            String name = id == MusicSet.FOLDER
                    ? normalizeFolder(set.getPath() != null ? set.getPath() : set.getName())
                    : nullToEmpty(set.getName());
            query.and(listed);
            query.and(column + " = ?", name);
            return query;
        }
        switch (id) {
            case MusicSet.ALL_SONGS:
                query.and(listed);
                break;
            case MusicSet.RECENT_PLAY:
                query.from.append(" JOIN play_history h ON h.music_id = m.id");
                query.and(listed);
                query.and("h.last_played > 0");
                query.order = "h.last_played DESC";
                query.limit = PlaylistLimitStore.getLimit();
                query.fixedOrder = true;
                break;
            case MusicSet.RECENT_ADD:
                query.and(listed);
                query.order = "m.date_added DESC, m.id DESC";
                query.limit = PlaylistLimitStore.getLimit();
                break;
            case MusicSet.MOST_PLAYED:
                query.from.append(" JOIN play_history h ON h.music_id = m.id");
                query.and(listed);
                query.and("h.play_count > 0");
                query.order = "h.play_count DESC, h.last_played DESC";
                query.limit = PlaylistLimitStore.getLimit();
                query.fixedOrder = true;
                break;
            case MusicSet.HIDDEN_FOLDERS:
                query.and(IN_LIBRARY);
                query.and("m.folder IN (SELECT path FROM hidden_folder)");
                break;
            case MusicSet.REMOVED:
                query.and("m.delete_state = " + DELETE_STATE_REMOVED);
                break;
            case MusicSet.DIRECTORY:
                query.and(IN_LIBRARY);
                break;
            case MusicSet.HIDDEN_SONGS:
                query.and(IN_LIBRARY);
                query.and("m.hidden = 1");
                break;
            default:
                query.empty = true;
                break;
        }
        return query;
    }

    /** The song column that names a set of this kind, or null for other ids. */
    private static String groupColumn(int setId) {
        switch (setId) {
            case MusicSet.ARTIST:
                return "IFNULL(m.artist, '')";
            case MusicSet.ALBUM:
                return "IFNULL(m.album, '')";
            case MusicSet.FOLDER:
                return "m.folder";
            case MusicSet.GENRE:
                return "IFNULL(m.genre, '')";
            default:
                return null;
        }
    }

    private ArrayList<Music> querySongs(SongQuery query) {
        ArrayList<Music> musics = new ArrayList<>();
        if (query.empty) {
            return musics;
        }
        try (Cursor cursor = db().rawQuery(query.sql(SONG_COLUMNS), query.args())) {
            while (cursor.moveToNext()) {
                musics.add(readMusic(cursor));
            }
        }
        return musics;
    }

    private static Music readMusic(Cursor cursor) {
        Music music = new Music();
        music.setId(cursor.getInt(0));
        music.setTitle(cursor.getString(1));
        music.setArtist(cursor.getString(2));
        music.setAlbum(cursor.getString(3));
        music.setAlbumId(cursor.getLong(4));
        music.setGenre(cursor.getString(5));
        music.setYear(cursor.getInt(6));
        music.setTrack(cursor.getInt(7));
        music.setDuration(cursor.getInt(8));
        music.setSize(cursor.getLong(9));
        music.setPath(cursor.getString(10));
        music.setDateAdded(cursor.getLong(11));
        music.setDateModified(cursor.getLong(12));
        music.setDeleteState(cursor.getInt(13));
        music.setArtworkPath(cursor.getString(14));
        // The lyric the user chose for the song is kept apart from the library, by file path.
        music.setLyricPath(LyricRecordStore.getLyricPath(music.getPath()));
        music.setFavorite(cursor.getInt(15) != 0);
        music.setTimeOffset(cursor.getInt(16));
        music.setMediaType(Music.MEDIA_TYPE_AUDIO);
        return music;
    }

    /** The columns a scan (or the app writing a song) fills, from the song's details. */
    private static ContentValues scannedValues(Music music) {
        ContentValues values = new ContentValues();
        values.put("title", music.getTitle());
        values.put("artist", music.getArtist());
        values.put("album", music.getAlbum());
        values.put("album_id", music.getAlbumId());
        values.put("genre", music.getGenre());
        values.put("year", music.getYear());
        values.put("track", music.getTrack());
        values.put("duration", music.getDuration());
        values.put("size", music.getSize());
        values.put("path", nullToEmpty(music.getPath()));
        values.put("folder", FileNameUtils.getParentPath(music.getPath()));
        values.put("date_added", music.getDateAdded());
        values.put("date_modified", music.getDateModified());
        return values;
    }

    /** Whether any of the new values differs from the stored row. */
    private static boolean changed(ContentValues old, ContentValues values) {
        for (String key : values.keySet()) {
            Object now = values.get(key);
            Object before = old.get(key);
            if (now == null ? before != null : before == null || !now.toString().equals(before.toString())) {
                return true;
            }
        }
        return false;
    }

    private List<Integer> queryIds(String sql, String... args) {
        List<Integer> ids = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        }
        return ids;
    }

    private void setHiddenIds(List<Integer> ids, boolean hidden) {
        if (ids.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("hidden", hidden ? 1 : 0);
            for (Integer id : ids) {
                db.update("music", values, "id = ?", new String[]{String.valueOf(id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- sets of songs ----

    /** A set with the time its newest song was added (or the playlist was made), for sorting. */
    private static final class Group {
        final MusicSet set;
        final long date;

        Group(MusicSet set, long date) {
            this.set = set;
            this.date = date;
        }
    }

    /** The artist/album/folder/genre sets of the listed songs; with a name, only that one. */
    private List<Group> queryGroups(int setId, String name) {
        String column = groupColumn(setId);
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(setId));
        StringBuilder sql = new StringBuilder("SELECT ").append(column).append(" AS name, COUNT(*),")
                .append(" MAX(m.date_added), MAX(m.artist), COUNT(DISTINCT IFNULL(m.album, '')),")
                .append(" MAX(m.album_id), MAX(a.path)")
                .append(" FROM music m LEFT JOIN set_artwork a ON a.set_id = ? AND a.name = ")
                .append(column)
                .append(" WHERE ").append(VISIBLE);
        if (name != null) {
            sql.append(" AND ").append(column).append(" = ?");
            args.add(setId == MusicSet.FOLDER ? normalizeFolder(name) : name);
        } else if (setId == MusicSet.GENRE) {
            // Songs without a genre make no genre of their own.
            sql.append(" AND ").append(column).append(" != ''");
        }
        sql.append(" GROUP BY ").append(column);
        List<Group> groups = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet(setId, cursor.getString(0), cursor.getInt(1));
                if (setId == MusicSet.FOLDER) {
                    set.setPath(set.getName());
                } else if (setId == MusicSet.ALBUM) {
                    set.setArtist(cursor.getString(3));
                    set.setAlbumId(cursor.getLong(5));
                } else if (setId == MusicSet.ARTIST) {
                    set.setAlbumCount(cursor.getInt(4));
                }
                set.setAlbumNetPath(cursor.getString(6));
                groups.add(new Group(set, cursor.getLong(2)));
            }
        }
        return groups;
    }

    /** The hidden folders as folder sets, with the count of their songs, by path. */
    private ArrayList<MusicSet> queryHiddenFolders() {
        ArrayList<MusicSet> folders = new ArrayList<>();
        try (Cursor cursor = db().rawQuery("SELECT h.path, (SELECT COUNT(*) FROM music m"
                + " WHERE m.folder = h.path AND " + IN_LIBRARY + "),"
                + " (SELECT path FROM set_artwork a WHERE a.set_id = ? AND a.name = h.path)"
                + " FROM hidden_folder h ORDER BY h.path", new String[]{String.valueOf(MusicSet.FOLDER)})) {
            while (cursor.moveToNext()) {
                MusicSet set = new MusicSet(MusicSet.FOLDER, cursor.getString(0), cursor.getInt(1));
                set.setPath(set.getName());
                set.setAlbumNetPath(cursor.getString(2));
                folders.add(set);
            }
        }
        return folders;
    }

    /**
     * Sorts sets by a style of the sort menus: "amount"/"music_count" most songs first, "date"
     * newest first, "artist" by the album's artist, "default" the playlist order, anything else
     * ("name", "album", "artist" for artists, "genres") by name (a folder by its own name).
     * reverse turns the result around.
     */
    private static ArrayList<MusicSet> sortGroups(List<Group> groups, String style, boolean reverse) {
        final Collator collator = newCollator();
        Comparator<Group> byName = new Comparator<Group>() {
            @Override
            public int compare(Group a, Group b) {
                int result = collator.compare(displayName(a.set), displayName(b.set));
                return result != 0 ? result : collator.compare(nullToEmpty(a.set.getName()), nullToEmpty(b.set.getName()));
            }
        };
        Comparator<Group> comparator;
        if ("amount".equals(style) || "music_count".equals(style)) {
            comparator = new Comparator<Group>() {
                @Override
                public int compare(Group a, Group b) {
                    int result = Integer.compare(b.set.getMusicCount(), a.set.getMusicCount());
                    return result != 0 ? result : byName.compare(a, b);
                }
            };
        } else if ("date".equals(style)) {
            comparator = new Comparator<Group>() {
                @Override
                public int compare(Group a, Group b) {
                    int result = Long.compare(b.date, a.date);
                    return result != 0 ? result : byName.compare(a, b);
                }
            };
        } else if ("artist".equals(style) && !groups.isEmpty() && groups.get(0).set.getId() == MusicSet.ALBUM) {
            comparator = new Comparator<Group>() {
                @Override
                public int compare(Group a, Group b) {
                    int result = collator.compare(nullToEmpty(a.set.getArtist()), nullToEmpty(b.set.getArtist()));
                    return result != 0 ? result : byName.compare(a, b);
                }
            };
        } else if ("default".equals(style)) {
            comparator = new Comparator<Group>() {
                @Override
                public int compare(Group a, Group b) {
                    return Integer.compare(a.set.getPosition(), b.set.getPosition());
                }
            };
        } else {
            comparator = byName;
        }
        List<Group> sorted = new ArrayList<>(groups);
        Collections.sort(sorted, comparator);
        if (reverse) {
            Collections.reverse(sorted);
        }
        ArrayList<MusicSet> sets = new ArrayList<>(sorted.size());
        for (Group group : sorted) {
            sets.add(group.set);
        }
        return sets;
    }

    /** A folder's own name (the last part of its path); other sets' names as they are. */
    private static String displayName(MusicSet set) {
        String name = nullToEmpty(set.getName());
        return set.getId() == MusicSet.FOLDER ? FileNameUtils.getFileName(name) : name;
    }

    /**
     * Sorts songs by a style of the song sort menu: "title", "artist", "album", "track", "year",
     * "duration", "size" ascending, "date" (added) newest first, "custom" keeps the stored order
     * (a playlist's own); other styles sort by title. reverse turns the result around.
     */
    private static void sortSongs(List<Music> musics, String style, boolean reverse) {
        if (!"custom".equals(style)) {
            final Collator collator = newCollator();
            final Comparator<Music> byTitle = new Comparator<Music>() {
                @Override
                public int compare(Music a, Music b) {
                    return collator.compare(nullToEmpty(a.getTitle()), nullToEmpty(b.getTitle()));
                }
            };
            Comparator<Music> comparator;
            switch (style == null ? "title" : style) {
                case "artist":
                    comparator = new Comparator<Music>() {
                        @Override
                        public int compare(Music a, Music b) {
                            int result = collator.compare(nullToEmpty(a.getArtist()), nullToEmpty(b.getArtist()));
                            return result != 0 ? result : byTitle.compare(a, b);
                        }
                    };
                    break;
                case "album":
                    comparator = new Comparator<Music>() {
                        @Override
                        public int compare(Music a, Music b) {
                            int result = collator.compare(nullToEmpty(a.getAlbum()), nullToEmpty(b.getAlbum()));
                            result = result != 0 ? result : Integer.compare(a.getTrack(), b.getTrack());
                            return result != 0 ? result : byTitle.compare(a, b);
                        }
                    };
                    break;
                case "track":
                    comparator = new Comparator<Music>() {
                        @Override
                        public int compare(Music a, Music b) {
                            int result = Integer.compare(a.getTrack(), b.getTrack());
                            return result != 0 ? result : byTitle.compare(a, b);
                        }
                    };
                    break;
                case "year":
                    comparator = new Comparator<Music>() {
                        @Override
                        public int compare(Music a, Music b) {
                            int result = Integer.compare(a.getYear(), b.getYear());
                            return result != 0 ? result : byTitle.compare(a, b);
                        }
                    };
                    break;
                case "duration":
                    comparator = new Comparator<Music>() {
                        @Override
                        public int compare(Music a, Music b) {
                            int result = Integer.compare(a.getDuration(), b.getDuration());
                            return result != 0 ? result : byTitle.compare(a, b);
                        }
                    };
                    break;
                case "size":
                    comparator = new Comparator<Music>() {
                        @Override
                        public int compare(Music a, Music b) {
                            int result = Long.compare(a.getSize(), b.getSize());
                            return result != 0 ? result : byTitle.compare(a, b);
                        }
                    };
                    break;
                case "date":
                    comparator = new Comparator<Music>() {
                        @Override
                        public int compare(Music a, Music b) {
                            int result = Long.compare(b.getDateAdded(), a.getDateAdded());
                            return result != 0 ? result : byTitle.compare(a, b);
                        }
                    };
                    break;
                default:
                    comparator = byTitle;
                    break;
            }
            Collections.sort(musics, comparator);
        }
        if (reverse) {
            Collections.reverse(musics);
        }
    }

    /** Compares names as people read them: by letter, ignoring case. */
    private static Collator newCollator() {
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.SECONDARY);
        return collator;
    }

    // ---- small helpers ----

    private String favoritesName() {
        return application.getString(R.string.my_favorite);
    }

    /** A folder path as songs' folders are stored: no trailing slash (except the root "/"). */
    private static String normalizeFolder(String path) {
        if (path == null) {
            return "";
        }
        String folder = path;
        while (folder.length() > 1 && folder.endsWith("/")) {
            folder = folder.substring(0, folder.length() - 1);
        }
        return folder;
    }

    private static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    /** The id the media store gives the file at this path, or -1. */
    private int queryMediaStoreId(String path) {
        ContentResolver resolver = application.getContentResolver();
        try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?",
                new String[]{path}, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } catch (RuntimeException e) {
            // No media store (or no access to it): the file cannot get a library id.
            DebugConfig.logError("MusicManager", e);
            return -1;
        }
    }

    /**
     * Writes a renamed tag into the songs' media store rows, so a later scan reads the new name.
     * Where the system refuses (songs of other apps on newer Android), only the library changes.
     */
    private void updateMediaStore(List<Integer> ids, String column, String value) {
        ContentResolver resolver = application.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(column, value);
        for (Integer id : ids) {
            try {
                resolver.update(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                        values, null, null);
            } catch (RuntimeException e) {
                DebugConfig.logError("MusicManager", e);
            }
        }
    }
}

/*
 * Stand-in for the device's media store (the system's content provider at MediaStore.AUTHORITY),
 * which Robolectric does not have; not app code. The start and the tests register it as the host
 * would (Robolectric.setupContentProvider, see testing.Host). Written from the app's callers of
 * MediaStore.Audio.Media and the platform's documented contract.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Serves the audio files in the emulated external storage as MediaStore.Audio.Media rows
 * ({@code content://media/external/audio/media[/id]}): query with projection, selection, arguments
 * and sort order; insert a new song's file; open a song's bytes by its id; update its columns;
 * delete it (file and row).
 * Rows live in an in-memory SQLite table that follows the files: every call first brings it up
 * to date with the storage, as the device's provider sees each file created or deleted on shared
 * storage. A file that did not change keeps its row, including values written by update().
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "audio";
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    /** Stands for the platform's DEFAULT_SORT_ORDER (the title key), which this table has not. */
    private static final String DEFAULT_SORT_ORDER = Media.TITLE + " COLLATE NOCASE";

    private static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ("
            + Media._ID + " INTEGER PRIMARY KEY, "
            + Media.DATA + " TEXT NOT NULL UNIQUE, "
            + Media.DISPLAY_NAME + " TEXT, "
            + Media.TITLE + " TEXT, "
            + Media.ARTIST + " TEXT, "
            + Media.ALBUM + " TEXT, "
            + Media.ALBUM_ID + " INTEGER, "
            + Media.GENRE + " TEXT, "
            + Media.YEAR + " INTEGER, "
            + Media.TRACK + " INTEGER, "
            + Media.DURATION + " INTEGER, "
            + Media.SIZE + " INTEGER, "
            + Media.DATE_ADDED + " INTEGER, "
            + Media.DATE_MODIFIED + " INTEGER, "
            + Media.MIME_TYPE + " TEXT, "
            + Media.IS_RINGTONE + " INTEGER, "
            + Media.IS_ALARM + " INTEGER, "
            + Media.IS_NOTIFICATION + " INTEGER, "
            + Media.RELATIVE_PATH + " TEXT, "
            + Media.IS_PENDING + " INTEGER DEFAULT 0)";

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // "external" is what EXTERNAL_CONTENT_URI names; "external_primary" is the same volume.
        for (String volume : new String[]{MediaStore.VOLUME_EXTERNAL, MediaStore.VOLUME_EXTERNAL_PRIMARY}) {
            matcher.addURI(MediaStore.AUTHORITY, volume + "/audio/media", AUDIO);
            matcher.addURI(MediaStore.AUTHORITY, volume + "/audio/media/#", AUDIO_ID);
        }
        db = SQLiteDatabase.create(null);
        db.execSQL(CREATE_TABLE);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        syncWithStorage();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        Where where = where(uri, selection, selectionArgs);
        Cursor cursor = builder.query(db, projection, where.selection, where.args, null, null,
                sortOrder != null ? sortOrder : DEFAULT_SORT_ORDER);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (matcher.match(uri)) {
            case AUDIO:
                return "vnd.android.cursor.dir/audio";
            case AUDIO_ID:
                // An item's type is its file's, as on the device.
                return stringFor(uri, Media.MIME_TYPE);
            default:
                return null;
        }
    }

    /** The song's file, opened in the given mode ("r", "w", "rw", ...). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (matcher.match(uri) != AUDIO_ID) {
            throw new FileNotFoundException("No file for " + uri);
        }
        String path = stringFor(uri, Media.DATA);
        if (path == null) {
            throw new FileNotFoundException("No song for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Makes a new song, as apps that write audio under scoped storage do: an empty file at the
     * storage root + RELATIVE_PATH (the Music folder when not given) + DISPLAY_NAME, whose row
     * takes the other given columns (e.g. IS_PENDING). A name in use gets " (1)", " (2)", ... before
     * its extension, as on the device. Returns the new song's address, or null when the file
     * cannot be made.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (matcher.match(uri) != AUDIO) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        syncWithStorage();
        File root = Environment.getExternalStorageDirectory();
        String relative = values.getAsString(Media.RELATIVE_PATH);
        File folder = new File(root, relative != null ? relative : Environment.DIRECTORY_MUSIC);
        String name = values.getAsString(Media.DISPLAY_NAME);
        int dot = name.lastIndexOf('.');
        File file = new File(folder, name);
        for (int n = 1; file.exists(); n++) {
            file = new File(folder, dot > 0 ? name.substring(0, dot) + " (" + n + ")" + name.substring(dot)
                    : name + " (" + n + ")");
        }
        try {
            if (!folder.isDirectory() && !folder.mkdirs() || !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        ContentValues row = describe(root, file, System.currentTimeMillis() / 1000);
        row.putAll(values);
        // The row names the file as it was made (a name in use was changed).
        row.put(Media.DISPLAY_NAME, file.getName());
        row.put(Media.RELATIVE_PATH, relativePath(root, folder));
        row.put(Media._ID, newId(file.getPath()));
        long id = db.insertOrThrow(TABLE, null, row);
        Uri item = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return item;
    }

    /**
     * Writes the given columns into the matching rows (the file itself is left as it is, as on
     * the device). A new artist or album also gives the row that artist's or album's id.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        syncWithStorage();
        if (values.containsKey(Media._ID) || values.containsKey(Media.DATA)) {
            throw new IllegalArgumentException("A song's id and path are the file's own");
        }
        int count = 0;
        db.beginTransaction();
        try {
            for (Row row : rows(uri, selection, selectionArgs)) {
                ContentValues rowValues = new ContentValues(values);
                if (values.containsKey(Media.ALBUM)) {
                    rowValues.put(Media.ALBUM_ID,
                            albumId(values.getAsString(Media.ALBUM), new File(row.path).getParent()));
                }
                count += db.update(TABLE, rowValues, Media._ID + "=?",
                        new String[]{String.valueOf(row.id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** Deletes the matching songs: each file, then its row. A file that cannot go keeps its row. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        syncWithStorage();
        int count = 0;
        for (Row row : rows(uri, selection, selectionArgs)) {
            File file = new File(row.path);
            if (file.delete() || !file.exists()) {
                count += db.delete(TABLE, Media._ID + "=?", new String[]{String.valueOf(row.id)});
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    // ---- the table and the storage ----

    /**
     * Brings the table up to date with the files: rows of files that are gone are dropped, new
     * files get a row, and files whose size or time changed are read again.
     */
    private synchronized void syncWithStorage() {
        File root = Environment.getExternalStorageDirectory();
        Map<String, File> files = new HashMap<>();
        collectAudioFiles(root, root, files);
        // Rows of changed files, with the time they were first added (which a change keeps).
        Map<String, Long> changed = new HashMap<>();
        List<Row> gone = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, new String[]{Media._ID, Media.DATA, Media.SIZE,
                Media.DATE_MODIFIED, Media.DATE_ADDED}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                File file = files.get(path);
                if (file == null) {
                    gone.add(new Row(cursor.getLong(0), path));
                } else if (file.length() == cursor.getLong(2)
                        && file.lastModified() / 1000 == cursor.getLong(3)) {
                    files.remove(path);
                } else {
                    changed.put(path, cursor.getLong(4));
                }
            }
        }
        db.beginTransaction();
        try {
            for (Row row : gone) {
                db.delete(TABLE, Media._ID + "=?", new String[]{String.valueOf(row.id)});
            }
            long now = System.currentTimeMillis() / 1000;
            for (File file : files.values()) {
                Long dateAdded = changed.get(file.getPath());
                ContentValues values = describe(root, file, dateAdded != null ? dateAdded : now);
                if (dateAdded == null) {
                    values.put(Media._ID, newId(file.getPath()));
                    db.insertOrThrow(TABLE, null, values);
                } else {
                    db.update(TABLE, values, Media.DATA + "=?", new String[]{file.getPath()});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Audio files under {@code dir}, as the device's scanner finds them: hidden folders and
     * files, folders holding a ".nomedia" file, and apps' private Android/data and Android/obb
     * are left out.
     */
    private static void collectAudioFiles(File root, File dir, Map<String, File> out) {
        File[] children = dir.listFiles();
        if (children == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File child : children) {
            String name = child.getName();
            if (name.startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                String relative = relativePath(root, child).toLowerCase(Locale.ROOT);
                if (!relative.equals("android/data/") && !relative.equals("android/obb/")) {
                    collectAudioFiles(root, child, out);
                }
            } else if (AudioFileInfo.mimeTypeOf(name) != null) {
                out.put(child.getPath(), child);
            }
        }
    }

    /** A file's row: what its bytes tell, and where and what it is on the storage. */
    private static ContentValues describe(File root, File file, long dateAdded) {
        AudioFileInfo info = AudioFileInfo.read(file);
        String name = file.getName();
        File parent = file.getParentFile();
        int dot = name.lastIndexOf('.');
        // As on the device: no title tag gives the file's name, no artist gives "<unknown>",
        // no album gives the folder's name.
        String title = info.getTitle() != null ? info.getTitle() : dot > 0 ? name.substring(0, dot) : name;
        String artist = info.getArtist() != null ? info.getArtist() : MediaStore.UNKNOWN_STRING;
        String album = info.getAlbum() != null ? info.getAlbum() : parent.getName();
        String relative = relativePath(root, parent);
        // The standard folders mark what a sound is for; anything else is music.
        String lowerPath = "/" + relative.toLowerCase(Locale.ROOT);
        boolean ringtone = lowerPath.contains("/ringtones/");
        boolean notification = lowerPath.contains("/notifications/");
        boolean alarm = lowerPath.contains("/alarms/");

        ContentValues values = new ContentValues();
        values.put(Media.DATA, file.getPath());
        values.put(Media.DISPLAY_NAME, name);
        values.put(Media.TITLE, title);
        values.put(Media.ARTIST, artist);
        values.put(Media.ALBUM, album);
        values.put(Media.ALBUM_ID, albumId(album, parent.getPath()));
        // What the file does not tell stays null, as on the device.
        values.put(Media.GENRE, info.getGenre());
        values.put(Media.YEAR, info.getYear() > 0 ? Integer.valueOf(info.getYear()) : null);
        values.put(Media.TRACK, info.getTrack() > 0 ? Integer.valueOf(info.getTrack()) : null);
        values.put(Media.DURATION, info.getDuration());
        values.put(Media.SIZE, file.length());
        values.put(Media.DATE_ADDED, dateAdded);
        values.put(Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(Media.MIME_TYPE, info.getMimeType());
        values.put(Media.IS_RINGTONE, ringtone);
        values.put(Media.IS_NOTIFICATION, notification);
        values.put(Media.IS_ALARM, alarm);
        values.put(Media.RELATIVE_PATH, relative);
        return values;
    }

    /** The folder's path below the storage root, with a trailing slash ("Music/Rock/"). */
    private static String relativePath(File root, File dir) {
        String rootPath = root.getPath();
        String path = dir.getPath();
        if (!path.startsWith(rootPath)) {
            return path + "/";
        }
        String relative = path.substring(rootPath.length());
        if (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        return relative.isEmpty() ? "" : relative + "/";
    }

    /**
     * The id a new file gets: drawn from its path, so the same path has the same id on every
     * start, and a song keeps its id while its file stays. A clash with another path takes the
     * next free id.
     */
    private long newId(String path) {
        long id = positiveHash(path);
        while (DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + TABLE + " WHERE "
                + Media._ID + "=?", new String[]{String.valueOf(id)}) > 0) {
            id = id == Integer.MAX_VALUE ? 1 : id + 1;
        }
        return id;
    }

    /** Albums of one name in different folders are different albums, as on current devices. */
    private static long albumId(String album, String folder) {
        return positiveHash(String.valueOf(album).toLowerCase(Locale.ROOT) + "\n" + folder);
    }

    /** A hash in 1..Integer.MAX_VALUE, since the app keeps song ids in ints. */
    private static long positiveHash(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        long hash = crc.getValue() & Integer.MAX_VALUE;
        return hash == 0 ? 1 : hash;
    }

    /** The caller's selection, narrowed to the id an item URI names. */
    private Where where(Uri uri, String selection, String[] selectionArgs) {
        switch (matcher.match(uri)) {
            case AUDIO:
                return new Where(selection, selectionArgs);
            case AUDIO_ID:
                return new Where(DatabaseUtils.concatenateWhere(selection, Media._ID + "=?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs,
                                new String[]{String.valueOf(ContentUris.parseId(uri))}));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private List<Row> rows(Uri uri, String selection, String[] selectionArgs) {
        Where where = where(uri, selection, selectionArgs);
        List<Row> rows = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, new String[]{Media._ID, Media.DATA}, where.selection,
                where.args, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(new Row(cursor.getLong(0), cursor.getString(1)));
            }
        }
        return rows;
    }

    /** One column of the song an item URI names, or null when there is no such song. */
    private String stringFor(Uri uri, String column) {
        syncWithStorage();
        try (Cursor cursor = db.query(TABLE, new String[]{column}, Media._ID + "=?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static final class Where {
        final String selection;
        final String[] args;

        Where(String selection, String[] args) {
            this.selection = selection;
            this.args = args;
        }
    }

    private static final class Row {
        final long id;
        final String path;

        Row(long id, String path) {
            this.id = id;
            this.path = path;
        }
    }
}

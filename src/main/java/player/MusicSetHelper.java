package player;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.MusicScanner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import data.MusicManager;
import util.DebugConfig;
import util.IoUtils;

/**
 * Small music helpers the player screens and lists share: sizes and track numbers as text,
 * the seek step of the forward/backward buttons, finding a song in a queue, which songs and sets
 * the player can use, the songs of several sets, keyword highlighting, and picking or saving
 * pictures.
 */
public final class MusicSetHelper {

    /** How far one tap on the forward/backward button seeks, in milliseconds. */
    private static final int SEEK_STEP = 10 * 1000;

    private MusicSetHelper() {
    }

    /** A file size as people read it ("3.2 MB"), in the context's locale. */
    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }

    /**
     * A track number as the album list shows it: the number on its disc (the media store counts
     * disc 2 track 3 as 2003), or "" when the song has none.
     */
    public static String formatTrackNumber(int track) {
        int number = track % 1000;
        return number > 0 ? String.valueOf(number) : "";
    }

    /** Icon of the seek-forward button. */
    public static int getForwardIcon() {
        return android.R.drawable.ic_media_ff;
    }

    /** Icon of the seek-backward button. */
    public static int getBackwardIcon() {
        return android.R.drawable.ic_media_rew;
    }

    /** How far (ms) the forward button seeks. */
    public static int getForwardOffset() {
        return SEEK_STEP;
    }

    /** How far (ms, negative: back) the backward button seeks. */
    public static int getBackwardOffset() {
        return -SEEK_STEP;
    }

    /**
     * The text with every occurrence of the keyword (ignoring case) in the colour; the plain
     * text when there is no keyword.
     */
    public static CharSequence highlightText(String text, String keyword, int color) {
        if (text == null) {
            return "";
        }
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKeyword = keyword.toLowerCase(Locale.getDefault());
        int start = lowerText.indexOf(lowerKeyword);
        while (start >= 0 && lowerKeyword.length() > 0) {
            int end = Math.min(text.length(), start + lowerKeyword.length());
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerKeyword, end);
        }
        return spannable;
    }

    /** Where the song stands in the list (the same song and queue entry), or -1. */
    public static int indexOf(Collection<?> musics, Music music) {
        if (musics == null || music == null) {
            return -1;
        }
        int index = 0;
        for (Object item : musics) {
            if (music.equals(item)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /** Whether the player can resume this set: it is still in the library (see checkMusicSetExists). */
    public static boolean isPlayable(MusicSet set) {
        return set != null && MusicManager.getInstance().checkMusicSetExists(set);
    }

    /**
     * Whether the song came from outside the library (opened from another app, id -2): it has no
     * library entry, so lyrics, ringtone, queue and song menus cannot act on it.
     */
    public static boolean isUnsupported(Music music) {
        return music != null && music.getId() == -2;
    }

    /**
     * Whether a list that loaded this many songs should wait instead of showing: an empty result
     * while a library scan runs is not the final one, and the scan's change event reloads the
     * list when it ends.
     */
    public static boolean isWaitingForScan(int count) {
        return count == 0 && MusicScanner.getInstance().isScanning();
    }

    /**
     * The songs of the sets, one set after the other. With distinct (adding, deleting, sharing)
     * a song that several sets hold is taken once; without (playing, queueing) it comes as
     * often as the sets hold it. Reads the library, so it runs off the main thread.
     */
    public static List<Music> collectMusics(List<MusicSet> sets, boolean distinct) {
        List<Music> musics = new ArrayList<>();
        if (sets == null) {
            return musics;
        }
        Set<Integer> seen = new HashSet<>();
        for (MusicSet set : sets) {
            for (Music music : MusicManager.getInstance().getMusicList(set)) {
                if (!distinct || seen.add(music.getId())) {
                    musics.add(music);
                }
            }
        }
        return musics;
    }

    /** Opens the gallery to pick one picture; the result comes to onActivityResult(requestCode). */
    public static void pickImage(Activity activity, int requestCode) {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pick.setType("image/*");
        try {
            activity.startActivityForResult(pick, requestCode);
        } catch (ActivityNotFoundException e) {
            // No gallery: any app that offers pictures will do.
            Intent content = new Intent(Intent.ACTION_GET_CONTENT);
            content.setType("image/*");
            content.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                activity.startActivityForResult(Intent.createChooser(content, null), requestCode);
            } catch (ActivityNotFoundException none) {
                DebugConfig.logError("MusicSetHelper", none);
            }
        }
    }

    /**
     * Copies an album picture (a GIF stays a GIF) into the shared Pictures folder, in a folder
     * named after the app, so the gallery shows it. Returns where it was saved, or null.
     */
    public static String saveAlbumImage(Application application, File file, boolean isGif) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String folderName = String.valueOf(application.getApplicationInfo().loadLabel(application.getPackageManager()));
        String name = "album_" + System.currentTimeMillis() + (isGif ? ".gif" : ".jpg");
        String mimeType = isGif ? "image/gif" : "image/jpeg";
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        File target = new File(folder, name);
        if ((folder.isDirectory() || folder.mkdirs()) && copy(file, target)) {
            MediaScannerConnection.scanFile(application, new String[]{target.getAbsolutePath()},
                    new String[]{mimeType}, null);
            return target.getAbsolutePath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 lets apps write shared pictures only through the media store.
            return insertIntoMediaStore(application, file, name, mimeType, folderName, target);
        }
        return null;
    }

    private static String insertIntoMediaStore(Application application, File file, String name,
                                               String mimeType, String folderName, File target) {
        ContentResolver resolver = application.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + folderName);
        Uri uri = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            out = resolver.openOutputStream(uri);
            in = new FileInputStream(file);
            if (out == null) {
                throw new IOException("No stream for " + uri);
            }
            pipe(in, out);
            return target.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            DebugConfig.logError("MusicSetHelper", e);
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    private static boolean copy(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            pipe(in, out);
            return true;
        } catch (IOException e) {
            DebugConfig.logError("MusicSetHelper", e);
            target.delete();
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}

package lyric;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.config.StoragePaths;
import util.ApplicationProvider;
import util.DebugConfig;
import util.FileNameUtils;

/**
 * Lyric files on the device: finds the .lrc files (all of them, or those that fit a song), names
 * the file a song's lyric is saved to and writes it. Unrelated to text.TextLayoutUtil. The finding
 * and writing touch the storage, so they run off the main thread.
 */
public final class TextLayoutUtil {

    /** How deep below a storage volume the search for lyric files goes. */
    private static final int MAX_DEPTH = 8;

    private TextLayoutUtil() {
    }

    /**
     * The file a song's lyric named {@code name} is saved to: {@code name.lrc} beside the song
     * (where the lyric loader also looks), or in the app's lyric folder when the song's folder
     * cannot be written to. Characters a file name cannot hold become "_"; the song's own file
     * name (song.mp3) gives the lyric the loader finds by itself (song.lrc).
     */
    public static String getLyricPath(Music music, String name) {
        // The song's own file name loses its extension: song.mp3 gets song.lrc.
        if (music != null && name != null && name.equals(FileNameUtils.getFileName(music.getPath()))) {
            name = FileNameUtils.getNameWithoutExtension(music.getPath());
        }
        String fileName = TextUtils.isEmpty(name) ? "lyric" : name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        if (fileName.isEmpty()) {
            fileName = "lyric";
        }
        fileName += ".lrc";
        String folder = music == null ? null : FileNameUtils.getParentPath(music.getPath());
        if (!TextUtils.isEmpty(folder)) {
            File dir = new File(folder);
            if (dir.isDirectory() && dir.canWrite()) {
                return new File(dir, fileName).getAbsolutePath();
            }
        }
        return StoragePaths.lyricsDir + fileName;
    }

    /**
     * Writes the lyric text to path as UTF-8, making its folder when needed; an existing file is
     * replaced. Returns whether the file was written.
     */
    public static boolean saveLyricFile(String text, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8)) {
            writer.write(text == null ? "" : text);
            return true;
        } catch (IOException e) {
            DebugConfig.logError("TextLayoutUtil", e);
            return false;
        }
    }

    /**
     * The lyric files that fit the song: those whose name holds the song's file name (without its
     * extension) or its title, ignoring case.
     */
    public static List<LyricFile> findLyrics(Music music) {
        List<LyricFile> result = new ArrayList<>();
        if (music == null) {
            return result;
        }
        String baseName = lower(FileNameUtils.getNameWithoutExtension(music.getPath()));
        String title = lower(music.getTitle());
        for (LyricFile file : findAll(storageRoots(ApplicationProvider.getInstance().getApplication()))) {
            String name = lower(FileNameUtils.getNameWithoutExtension(file.getPath()));
            if ((!baseName.isEmpty() && name.contains(baseName)) || (!title.isEmpty() && name.contains(title))) {
                result.add(file);
            }
        }
        return result;
    }

    /** Every lyric (.lrc) file on the device's storage, by name. */
    public static List<LyricFile> findAllLyrics(Context context) {
        return findAll(storageRoots(context));
    }

    private static String lower(String text) {
        return text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
    }

    /** The shared storage, the app's lyric folder (when apart from it) and other mounted volumes. */
    private static Set<File> storageRoots(Context context) {
        Set<File> roots = new LinkedHashSet<>();
        roots.add(Environment.getExternalStorageDirectory());
        if (context != null) {
            // App folders lie at <volume>/Android/data/<package>/files: their volume is above.
            for (File appDir : context.getExternalFilesDirs(null)) {
                if (appDir == null) {
                    continue;
                }
                String path = appDir.getAbsolutePath();
                int cut = path.indexOf("/Android/data/");
                if (cut > 0) {
                    roots.add(new File(path.substring(0, cut)));
                }
            }
        }
        return roots;
    }

    private static List<LyricFile> findAll(Set<File> roots) {
        List<LyricFile> result = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (File root : roots) {
            collect(root, 0, result, seen);
        }
        Collections.sort(result, new Comparator<LyricFile>() {
            @Override
            public int compare(LyricFile a, LyricFile b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        return result;
    }

    private static void collect(File dir, int depth, List<LyricFile> result, Set<String> seen) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Hidden files and folders (".thumbnails", ".trash", ...) hold no lyrics of the user.
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                if (depth < MAX_DEPTH) {
                    collect(file, depth + 1, result, seen);
                }
            } else if (file.getName().toLowerCase(Locale.ROOT).endsWith(".lrc")
                    && seen.add(file.getAbsolutePath())) {
                LyricFile lyricFile = new LyricFile();
                lyricFile.setName(file.getName());
                lyricFile.setPath(file.getAbsolutePath());
                // The list shows the folder under the name.
                lyricFile.setDescription(file.getParent());
                result.add(lyricFile);
            }
        }
    }
}

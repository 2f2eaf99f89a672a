package directory;

import android.app.Activity;
import android.os.Environment;

import com.prisario.music.entity.Music;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import audio.mp3.free.music.player.R;

/**
 * Builds the music directory's tree from the library's songs grouped by folder (a map from a
 * folder's path to the songs directly in it). The root lists the storage volumes that hold
 * songs; every other folder lists the subfolders that hold songs, then its own songs.
 */
public final class DirectoryLoader {

    /** Told each time one more subfolder's counts are in; returns false to stop the load. */
    public interface FolderLoadedListener {
        boolean onFolderLoaded(DirectoryFolder folder);
    }

    /** Path of the root: it stands above every storage volume. */
    private static final String ROOT_PATH = "/";

    private DirectoryLoader() {
    }

    /**
     * The directory's root, named "Music directory", whose rows are the storage volumes (the
     * device's own storage and any memory card); {@link #populate} fills it.
     */
    public static DirectoryFolder createRoot(Activity activity) {
        return new RootFolder(activity.getString(R.string.music_directory), volumes(activity),
                activity.getString(R.string.internal_storage));
    }

    /**
     * Fills the folder's rows and own counts from the songs by folder. Subfolders already shown
     * are kept (with their scroll state); their counts come from {@link #populateChildren}.
     */
    public static void populate(DirectoryFolder folder, Map<String, ? extends List<Music>> musicsByFolder) {
        Map<String, DirectoryFolder> previous = new HashMap<>();
        for (DirectoryEntry entry : folder.getChildren()) {
            if (entry instanceof DirectoryFolder) {
                previous.put(entry.getPath(), (DirectoryFolder) entry);
            }
        }
        List<DirectoryEntry> rows = new ArrayList<>();
        for (Map.Entry<String, String> sub : subfolders(folder, musicsByFolder.keySet()).entrySet()) {
            DirectoryFolder child = previous.get(sub.getKey());
            rows.add(child != null ? child : new DirectoryFolder(folder, sub.getValue(), sub.getKey()));
        }
        List<Music> own = folder instanceof RootFolder ? null : musicsByFolder.get(folder.getPath());
        List<Music> musics = own == null ? Collections.<Music>emptyList() : own;
        for (Music music : musics) {
            rows.add(new MusicEntry(folder, music));
        }
        folder.setMusics(musics);
        folder.setChildren(rows);
        folder.setCounts(countSongs(folder, musicsByFolder), rows.size());
    }

    /**
     * Fills the counts of the folder's subfolders one by one (in the background), telling the
     * listener with the folder after each, until it returns false.
     */
    public static void populateChildren(DirectoryFolder folder, Map<String, ? extends List<Music>> musicsByFolder,
                                        FolderLoadedListener listener) {
        for (DirectoryEntry entry : folder.getChildren()) {
            if (!(entry instanceof DirectoryFolder)) {
                continue;
            }
            DirectoryFolder child = (DirectoryFolder) entry;
            List<Music> own = musicsByFolder.get(child.getPath());
            int items = subfolders(child, musicsByFolder.keySet()).size() + (own == null ? 0 : own.size());
            child.setCounts(countSongs(child, musicsByFolder), items);
            if (listener != null && !listener.onFolderLoaded(folder)) {
                return;
            }
        }
    }

    /** Songs in the folder and below it. */
    private static int countSongs(DirectoryFolder folder, Map<String, ? extends List<Music>> musicsByFolder) {
        int count = 0;
        for (Map.Entry<String, ? extends List<Music>> entry : musicsByFolder.entrySet()) {
            if (contains(folder, entry.getKey())) {
                count += entry.getValue().size();
            }
        }
        return count;
    }

    /** Whether the song folder lies in (or is) the directory folder. */
    private static boolean contains(DirectoryFolder folder, String songFolder) {
        if (folder instanceof RootFolder) {
            return true;
        }
        String path = folder.getPath();
        return songFolder.equals(path) || songFolder.startsWith(path.endsWith("/") ? path : path + "/");
    }

    /**
     * The subfolders of the folder that hold songs, path to name, sorted by name. For the root:
     * the volumes holding songs, then the top folders of songs outside every volume.
     */
    private static Map<String, String> subfolders(DirectoryFolder folder, Set<String> songFolders) {
        Map<String, String> found = new HashMap<>();
        if (folder instanceof RootFolder) {
            RootFolder root = (RootFolder) folder;
            for (String songFolder : songFolders) {
                String volume = root.volumeOf(songFolder);
                if (volume != null) {
                    found.put(volume, root.volumeName(volume));
                } else {
                    // Outside every known volume: its first folder below "/" stands for it.
                    int slash = songFolder.indexOf('/', 1);
                    String top = slash > 0 ? songFolder.substring(0, slash) : songFolder;
                    found.put(top, top);
                }
            }
        } else {
            String prefix = folder.getPath().endsWith("/") ? folder.getPath() : folder.getPath() + "/";
            for (String songFolder : songFolders) {
                if (songFolder.startsWith(prefix) && songFolder.length() > prefix.length()) {
                    int slash = songFolder.indexOf('/', prefix.length());
                    String child = slash > 0 ? songFolder.substring(0, slash) : songFolder;
                    found.put(child, new File(child).getName());
                }
            }
        }
        List<Map.Entry<String, String>> entries = new ArrayList<>(found.entrySet());
        final Collator collator = Collator.getInstance();
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> a, Map.Entry<String, String> b) {
                int result = collator.compare(a.getValue(), b.getValue());
                return result != 0 ? result : a.getKey().compareTo(b.getKey());
            }
        });
        Map<String, String> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    /**
     * The storage volumes' root paths: the device's own storage first, then others (memory
     * cards), read from the app's folder on each volume (".../Android/data/...").
     */
    private static List<String> volumes(Activity activity) {
        Set<String> volumes = new LinkedHashSet<>();
        volumes.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] appDirs = activity.getExternalFilesDirs(null);
        if (appDirs != null) {
            for (File dir : appDirs) {
                if (dir == null) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                int android = path.indexOf("/Android/");
                if (android > 0) {
                    volumes.add(path.substring(0, android));
                }
            }
        }
        return new ArrayList<>(volumes);
    }

    /** The root: knows the volumes, and shows the device's own one under a readable name. */
    private static final class RootFolder extends DirectoryFolder {
        private final List<String> volumes;
        private final String primaryName;

        RootFolder(String name, List<String> volumes, String primaryName) {
            super(null, name, ROOT_PATH);
            this.volumes = volumes;
            this.primaryName = primaryName;
        }

        /** The volume the song folder is on, or null. */
        String volumeOf(String songFolder) {
            for (String volume : volumes) {
                if (songFolder.equals(volume) || songFolder.startsWith(volume + "/")) {
                    return volume;
                }
            }
            return null;
        }

        String volumeName(String volume) {
            return volume.equals(volumes.get(0)) ? primaryName : new File(volume).getName();
        }
    }
}

package directory;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import folder.FolderInfo;

/**
 * A folder of the music directory: its rows (subfolders holding songs, then its own songs),
 * its counts, and where the list was scrolled when the user left it. {@link DirectoryLoader}
 * fills it in the background while the screen reads it, so each change replaces whole values.
 */
public class DirectoryFolder extends DirectoryEntry implements FolderInfo {
    private final String name;
    private final String path;
    private volatile List<DirectoryEntry> children = Collections.emptyList();
    private volatile List<Music> musics = Collections.emptyList();
    private volatile int musicCount;
    private volatile int itemCount;
    private int scrollPosition;
    private int scrollOffset;

    public DirectoryFolder(DirectoryFolder parent, String name, String path) {
        super(parent);
        this.name = name;
        this.path = path;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    /** The rows, as the last load made them: subfolders first, then songs. */
    public List<DirectoryEntry> getChildren() {
        return children;
    }

    void setChildren(List<DirectoryEntry> children) {
        this.children = Collections.unmodifiableList(new ArrayList<>(children));
    }

    /**
     * The songs directly in this folder, as a new list to play or change; the given song (the
     * one tapped) is put first if the last load did not have it.
     */
    public ArrayList<Music> getMusicList(Music current) {
        ArrayList<Music> list = new ArrayList<>(musics);
        if (current != null && !list.contains(current)) {
            list.add(0, current);
        }
        return list;
    }

    void setMusics(List<Music> musics) {
        this.musics = Collections.unmodifiableList(new ArrayList<>(musics));
    }

    @Override
    public int getMusicCount() {
        return musicCount;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    void setCounts(int musicCount, int itemCount) {
        this.musicCount = musicCount;
        this.itemCount = itemCount;
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(int scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }
}

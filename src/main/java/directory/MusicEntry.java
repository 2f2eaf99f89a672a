/*
 * Wraps one library song as a row under its folder, with the row's title and path taken from the
 * song itself; the loader adds these rows after a folder's subfolder rows.
 */
package directory;

import com.prisario.music.entity.Music;

/**
 * A song row of the music directory.
 */
public class MusicEntry extends DirectoryEntry {
    private final Music music;

    public MusicEntry(DirectoryFolder parent, Music music) {
        super(parent);
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public String getName() {
        return music.getTitle();
    }

    @Override
    public String getPath() {
        return music.getPath();
    }

    @Override
    public boolean isFolder() {
        return false;
    }
}

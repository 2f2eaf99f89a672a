package directory;

/**
 * One row of the music directory (ActivityMusicDirectory): a folder ({@link DirectoryFolder})
 * or a song ({@link MusicEntry}), inside its parent folder.
 */
public abstract class DirectoryEntry {
    private final DirectoryFolder parent;

    protected DirectoryEntry(DirectoryFolder parent) {
        this.parent = parent;
    }

    /** The folder this entry is in; null for the directory's root. */
    public DirectoryFolder getParent() {
        return parent;
    }

    /** What the row shows as its title. */
    public abstract String getName();

    /** The folder's or the song file's path. */
    public abstract String getPath();

    public abstract boolean isFolder();
}

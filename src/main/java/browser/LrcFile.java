package browser;

import explorer.FileItem;
import explorer.FolderItem;

/**
 * A lyric (.lrc) file listed by the lyric file browser: a leaf of the folder tree, which the user
 * picks as a song's lyric.
 */
public class LrcFile extends FileItem {

    /** {@code parent} is the folder listing this file. */
    public LrcFile(FolderItem parent) {
    }
}

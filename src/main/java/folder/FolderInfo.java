package folder;

/**
 * What a folder row of a music browser tells about the folder: how many songs it holds (with
 * its subfolders) and how many entries (subfolders and songs) it shows when opened. Read by
 * MusicSetUtil.formatFolderCount; {@link directory.DirectoryFolder} is one.
 */
public interface FolderInfo {

    /** Songs in the folder and its subfolders. */
    int getMusicCount();

    /** Entries directly in the folder: subfolders and songs. */
    int getItemCount();
}

package explorer;

import java.io.File;

/**
 * Decides what the folder browser lists: {@link FileExplorer} hands it each file of an opened
 * folder, and it returns the entry to show, or null to leave the file out.
 */
public abstract class ItemCreator {

    public abstract FileItem createItem(FolderItem parent, File file);
}

package explorer;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the folder browser's tree. It knows its parent (the root has none) and holds the
 * children that {@link FileExplorer} listed the last time it was opened.
 */
public class FolderItem extends FileItem {

    private final FolderItem parent;
    private final List<FileItem> children = new ArrayList<>();
    /** Drawable of the folder's own picture; 0 means none, so the default folder icon shows. */
    private int imageId;

    public FolderItem(FolderItem parent) {
        this.parent = parent;
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    /** Whether this is the top of the tree (the list of storage volumes). */
    public boolean isRoot() {
        return parent == null;
    }

    public FolderItem getParent() {
        return parent;
    }

    /** The listed children; FileExplorer refills this list each time the folder opens. */
    public List<FileItem> getChildren() {
        return children;
    }

    public int getChildCount() {
        return children.size();
    }

    public int getImageId() {
        return imageId;
    }
}

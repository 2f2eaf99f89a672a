package explorer;

/**
 * One entry of the folder browser's tree ({@link FileExplorer}): a name to show and the absolute
 * path it stands for. Folders are {@link FolderItem}s.
 */
public class FileItem {

    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** Whether this entry can be opened (only folders can). */
    public boolean isDirectory() {
        return false;
    }
}

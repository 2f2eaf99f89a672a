package explorer;

/** Told by {@link FileExplorer} whenever another folder is shown. */
public interface FileNavigationListener {

    /**
     * {@code folder} is now shown, its children listed. {@code restoreState} is true when the
     * browser came back up to it, so the scroll position saved before going down can be restored.
     */
    void onDirectoryChanged(FolderItem folder, boolean restoreState);
}

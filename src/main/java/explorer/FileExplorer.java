package explorer;

import android.app.Activity;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import audio.mp3.free.music.player.R;

/**
 * Drives a folder browser: opens folders (listing their files through an {@link ItemCreator}),
 * climbs back up, keeps the scroll position of each level left going down, and tells a
 * {@link FileNavigationListener} which folder to show. The top of the tree lists the storage
 * volumes.
 */
public class FileExplorer {

    /** May stop a folder from opening; it is asked after the folder's children were listed. */
    public interface OnOpenInterceptor {
        /** Returns true to keep {@code current} shown instead of opening {@code target}. */
        boolean onOpen(FolderItem current, FolderItem target);
    }

    private final ItemCreator itemCreator;
    /** Scroll positions of the levels above the shown one: {first visible row, its top offset}. */
    private final Deque<int[]> savedPositions = new ArrayDeque<>();
    private OnOpenInterceptor openInterceptor;
    private FileNavigationListener navigationListener;
    private Activity activity;
    private FolderItem currentFolder;

    public FileExplorer(ItemCreator itemCreator) {
        this.itemCreator = itemCreator;
    }

    public void setOnOpenInterceptor(OnOpenInterceptor interceptor) {
        this.openInterceptor = interceptor;
    }

    public void setNavigationListener(FileNavigationListener listener) {
        this.navigationListener = listener;
    }

    /** The screen the browser runs in; it names the storage volumes. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Shows the top of the tree: the device's shared storage and any other mounted volume. */
    public void openRoot() {
        FolderItem root = new FolderItem(null);
        File primary = Environment.getExternalStorageDirectory();
        root.getChildren().add(volume(root, primary, activity != null
                ? activity.getString(R.string.internal_storage) : primary.getName()));
        if (activity != null) {
            // App folders lie at <volume>/Android/data/<package>/files: their volume is above.
            for (File appDir : activity.getExternalFilesDirs(null)) {
                if (appDir == null) {
                    continue;
                }
                String path = appDir.getAbsolutePath();
                int cut = path.indexOf("/Android/data/");
                if (cut <= 0) {
                    continue;
                }
                File volume = new File(path.substring(0, cut));
                if (!volume.getAbsolutePath().equals(primary.getAbsolutePath())) {
                    root.getChildren().add(volume(root, volume, volume.getName()));
                }
            }
        }
        savedPositions.clear();
        currentFolder = root;
        notifyChanged(root, false);
    }

    private static FolderItem volume(FolderItem root, File dir, String name) {
        FolderItem item = new FolderItem(root);
        item.setName(name);
        item.setPath(dir.getAbsolutePath());
        return item;
    }

    /**
     * Lists {@code folder}'s files and shows it, unless the interceptor refuses.
     * {@code restoreState} is passed on to the listener (true: restore a saved position).
     */
    public void open(FolderItem folder, boolean restoreState) {
        if (!folder.isRoot() && folder.getPath() != null) {
            list(folder);
        }
        if (openInterceptor != null && openInterceptor.onOpen(currentFolder, folder)) {
            // Not opened: the position saved for the way down is not needed.
            if (!restoreState && !savedPositions.isEmpty()) {
                savedPositions.pop();
            }
            return;
        }
        currentFolder = folder;
        notifyChanged(folder, restoreState);
    }

    private void list(FolderItem folder) {
        List<FileItem> items = new ArrayList<>();
        File[] files = new File(folder.getPath()).listFiles();
        if (files != null) {
            for (File file : files) {
                FileItem item = itemCreator.createItem(folder, file);
                if (item != null) {
                    items.add(item);
                }
            }
        }
        Collections.sort(items, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem a, FileItem b) {
                return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
            }
        });
        folder.getChildren().clear();
        folder.getChildren().addAll(items);
    }

    /** The folder shown now; null before the first is opened. */
    public FolderItem getCurrentFolder() {
        return currentFolder;
    }

    /** Shows the parent of the shown folder. Returns false at the top (nothing to climb). */
    public boolean goBack() {
        if (currentFolder == null || currentFolder.isRoot()) {
            return false;
        }
        FolderItem parent = currentFolder.getParent();
        currentFolder = parent;
        // The parent's listing is kept as it was, so the restored position points at the same row.
        notifyChanged(parent, true);
        return true;
    }

    /** Remembers where the shown level is scrolled to, before going down a level. */
    public void savePosition(LinearLayoutManager layoutManager) {
        int position = layoutManager.findFirstVisibleItemPosition();
        View first = layoutManager.findViewByPosition(position);
        savedPositions.push(new int[]{Math.max(position, 0), first == null ? 0 : first.getTop()});
    }

    /** Scrolls back to the position saved when this level was left. */
    public void restorePosition(LinearLayoutManager layoutManager) {
        if (!savedPositions.isEmpty()) {
            int[] saved = savedPositions.pop();
            layoutManager.scrollToPositionWithOffset(saved[0], saved[1]);
        }
    }

    /** Drops the screen and the listeners, as the screen goes. */
    public void release() {
        activity = null;
        navigationListener = null;
        openInterceptor = null;
        savedPositions.clear();
    }

    private void notifyChanged(FolderItem folder, boolean restoreState) {
        if (navigationListener != null) {
            navigationListener.onDirectoryChanged(folder, restoreState);
        }
    }
}

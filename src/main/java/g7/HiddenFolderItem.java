package g7;

import com.prisario.music.entity.MusicSet;

/**
 * A folder offered for hiding; the folder is a folder set (id -6) whose path is the folder's.
 */
public class HiddenFolderItem extends HiddenItem {

    private final MusicSet folder;

    public HiddenFolderItem(MusicSet folder) {
        this.folder = folder;
    }

    public MusicSet getFolder() {
        return folder;
    }
}

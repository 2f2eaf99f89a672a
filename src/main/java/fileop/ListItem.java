package fileop;

/**
 * One entry of a file operation's list, carrying the object it is about (e.g. a
 * source.MusicItemData for a song whose file is deleted).
 */
public class ListItem {

    private final Object data;

    public ListItem(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}

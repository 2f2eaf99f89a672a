package g7;

/**
 * One row of the list where the user picks what to hide: a folder (HiddenFolderItem) or a set
 * of songs (HiddenSetItem).
 */
public abstract class HiddenItem {
}

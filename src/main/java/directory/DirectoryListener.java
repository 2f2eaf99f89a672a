package directory;

import android.view.View;

/**
 * Told by the music directory's adapter when a row is tapped: a folder opens it, a song plays
 * it, and a tap on the row's menu button (the anchor view) opens the song menu.
 */
public interface DirectoryListener {
    void onItemClick(DirectoryEntry entry, View anchor);
}

package ui;

import com.prisario.music.entity.Music;

import skin.DialogBinder;

/**
 * An open screen (activity, or a dialog that follows the theme) that app-wide changes reach.
 * Screens register with {@link skin.ThemeManager} while they live; a theme change calls
 * {@link #onThemeChanged(DialogBinder)} on each, and {@link player.PlayerManager} tells each what
 * the player does (the song, playing or not, the position, the play mode, the queue) and passes
 * app events to {@link #onEvent(Object)}.
 */
public interface ActivityCallback {

    /** The theme in use has changed to {@code theme}; re-theme the screen's views. */
    default void onThemeChanged(DialogBinder theme) {
    }

    /** Reloads what the screen shows. */
    default void refresh() {
    }

    /** The player's current song changed (or was edited); null with an empty queue. */
    default void onMusicChanged(Music music) {
    }

    /** The player started ({@code true}) or stopped playing. */
    default void onPlayStateChanged(boolean isPlaying) {
    }

    /** Where the current song stands, in milliseconds (about twice a second while playing). */
    default void updateProgress(int progress) {
    }

    /** The play mode changed (see {@link player.PlayerManager#getPlayMode()}). */
    default void onPlayModeChanged() {
    }

    /** The play queue, or the library it comes from, changed. */
    default void onDataChanged() {
    }

    /** An app event (see {@link player.PlayerManager#postEvent(Object)}). */
    default void onEvent(Object event) {
    }
}

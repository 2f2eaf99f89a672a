package ui;

import skin.DialogBinder;

/**
 * An open screen (activity, or a dialog that follows the theme) that app-wide changes reach.
 * Screens register with {@link skin.ThemeManager} while they live; a theme change calls
 * {@link #onThemeChanged(DialogBinder)} on each.
 */
public interface ActivityCallback {

    /** The theme in use has changed to {@code theme}; re-theme the screen's views. */
    default void onThemeChanged(DialogBinder theme) {
    }

    /** Reloads what the screen shows. */
    default void refresh() {
    }
}

package skin;

import util.DebugConfig;

/**
 * Keeps the theme in use: loads it once from where the subclass stores it, saves and announces
 * changes. The app's subclass (app.theme.ThemePreferenceFactory) decides how themes are stored
 * and who hears of a change.
 */
public abstract class ThemeFactory {

    private DialogBinder currentTheme;

    /** The theme used when none is stored or the stored one cannot be read. */
    public abstract DialogBinder createDefaultTheme();

    /** The setter that themes the tags every screen shares (ThemeManager asks it last). */
    public abstract SkinViewSetter getSettingsProvider();

    /** Reads the stored theme. */
    protected abstract DialogBinder loadTheme();

    /** Stores {@code theme} so that {@link #loadTheme()} gives it back on the next start. */
    protected abstract void saveTheme(DialogBinder theme);

    /** Tells the open screens that {@code theme} is now in use. */
    public abstract void notifyThemeChanged(DialogBinder theme);

    /**
     * The theme in use. The first call loads the stored theme; a failure to read it falls back to
     * the default theme.
     */
    public synchronized DialogBinder getCurrentTheme() {
        if (currentTheme == null) {
            try {
                currentTheme = loadTheme();
            } catch (RuntimeException e) {
                DebugConfig.logError("ThemeFactory", e);
            }
            if (currentTheme == null) {
                currentTheme = createDefaultTheme();
            }
        }
        return currentTheme;
    }

    /**
     * Makes {@code theme} the theme in use; {@code save} also stores it, {@code notify} tells the
     * open screens. Notifying touches views, so it must run on the UI thread.
     */
    public void applyTheme(DialogBinder theme, boolean save, boolean notify) {
        if (theme == null) {
            return;
        }
        synchronized (this) {
            currentTheme = theme;
        }
        if (save) {
            saveTheme(theme);
        }
        if (notify) {
            notifyThemeChanged(theme);
        }
    }
}

package registry;

/**
 * App-wide switches of the theme config loading. In debug mode the loading reports each step
 * (where the config was read from, versions compared, downloads) to the log.
 */
public final class ThemeRegistry {

    private static final ThemeRegistry INSTANCE = new ThemeRegistry();

    private volatile boolean debug;

    private ThemeRegistry() {
    }

    public static ThemeRegistry getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }
}

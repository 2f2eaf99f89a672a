package util;

import android.util.Log;

/**
 * Debug switches and the log helpers that the app reports its caught errors through.
 */
public final class DebugConfig {
    /** Turns on the extra diagnostic logging. */
    public static boolean DEBUG = false;

    /** Loads the theme config and pictures from the test server instead of the release one. */
    public static boolean USE_TEST_SERVER = false;

    private DebugConfig() {
    }

    /**
     * Writes a diagnostic line, only while {@link #DEBUG} is on.
     */
    public static void log(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void logError(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }
}

package util;

import android.util.Log;

/**
 * Debug switch and the log helpers that the app reports its caught errors through.
 */
public final class DebugConfig {
    public static boolean DEBUG = false;

    private DebugConfig() {
    }

    public static void logError(String tag, Throwable error) {
        Log.e(tag, String.valueOf(error.getMessage()), error);
    }
}

package util;

import android.os.SystemClock;

/**
 * Tap debounce shared by the app's buttons and menu items: one tap goes through, and a second
 * tap that follows too quickly (a double tap, or a tap on another button right after) is
 * refused, so a dialog or screen is not opened twice.
 * <p>
 * Despite the class name this is no network test; the guarded actions (dialogs, saving, local
 * edits) all work offline.
 */
public final class ConnectivityUtil {

    /** Taps closer together than this count as one. */
    private static final long MIN_TAP_INTERVAL_MS = 500;

    private static long lastAllowedTap;
    private static boolean tapped;

    private ConnectivityUtil() {
    }

    /**
     * Records a tap and tells whether it may act: false when the last allowed tap was less than
     * {@link #MIN_TAP_INTERVAL_MS} ago.
     */
    public static synchronized boolean isConnected() {
        long now = SystemClock.elapsedRealtime();
        // A clock that went back (it is reset under test) cannot make a tap too quick.
        if (tapped && now >= lastAllowedTap && now - lastAllowedTap < MIN_TAP_INTERVAL_MS) {
            return false;
        }
        tapped = true;
        lastAllowedTap = now;
        return true;
    }
}

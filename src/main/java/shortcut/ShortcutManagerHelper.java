package shortcut;

import android.content.Context;
import android.content.IntentSender;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.ArrayList;
import java.util.List;

import util.DebugConfig;

/**
 * The app's access to launcher shortcuts: the dynamic shortcuts shown on the app icon and
 * shortcuts pinned to the home screen. A launcher that refuses (or throws) counts as "not done",
 * so a menu never fails because of the launcher.
 */
public final class ShortcutManagerHelper {

    private static final String TAG = "ShortcutManagerHelper";

    private ShortcutManagerHelper() {
    }

    /** Whether the launcher lets the app pin a shortcut to the home screen. */
    public static boolean isPinShortcutSupported(Context context) {
        try {
            return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
        } catch (RuntimeException e) {
            DebugConfig.logError(TAG, e);
            return false;
        }
    }

    /**
     * Asks the launcher to pin the shortcut; {@code callback} (may be null) is sent once it is
     * pinned. Returns whether the request was made.
     */
    public static boolean requestPinShortcut(Context context, ShortcutInfoCompat shortcut, IntentSender callback) {
        try {
            return ShortcutManagerCompat.requestPinShortcut(context, shortcut, callback);
        } catch (RuntimeException e) {
            DebugConfig.logError(TAG, e);
            return false;
        }
    }

    /** The app's dynamic shortcuts now published (empty when none or on failure). */
    public static List<ShortcutInfoCompat> getDynamicShortcuts(Context context) {
        try {
            return ShortcutManagerCompat.getDynamicShortcuts(context);
        } catch (RuntimeException e) {
            DebugConfig.logError(TAG, e);
            return new ArrayList<>();
        }
    }

    /** Publishes the shortcuts on the app icon; returns false when the launcher refused. */
    public static boolean addDynamicShortcuts(Context context, List<ShortcutInfoCompat> shortcuts) {
        try {
            return ShortcutManagerCompat.addDynamicShortcuts(context, shortcuts);
        } catch (RuntimeException e) {
            DebugConfig.logError(TAG, e);
            return false;
        }
    }
}

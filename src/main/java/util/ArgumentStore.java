package util;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide hand-over of values too big or too live for an Intent or Bundle (song lists,
 * selections, scroll positions): one screen puts a value under a key, the next one takes it.
 */
public final class ArgumentStore {

    private static final Map<String, Object> VALUES = new HashMap<>();

    private ArgumentStore() {
    }

    /**
     * Stores the value under the key, replacing any earlier one.
     */
    public static void put(String key, Object value) {
        synchronized (VALUES) {
            VALUES.put(key, value);
        }
    }

    /**
     * The value stored under the key, or null.
     *
     * @param remove true to take the value out, so it is handed over only once
     */
    public static Object get(String key, boolean remove) {
        synchronized (VALUES) {
            return remove ? VALUES.remove(key) : VALUES.get(key);
        }
    }

    public static void remove(String key) {
        synchronized (VALUES) {
            VALUES.remove(key);
        }
    }

    /**
     * Flags for a PendingIntent the app hands to the system: the latest extras win, and from
     * Android 6 on the intent is immutable, as Android 12 and later require a choice.
     */
    public static int getPendingIntentFlags() {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}

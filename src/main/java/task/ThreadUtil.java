package task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs an action on the main thread after a delay, keeping only the newest action per key: a
 * second call with the same key before the first has run replaces it and restarts the delay.
 * Used to apply a burst of changes (dial turns, drag reorders) once, when they settle.
 */
public final class ThreadUtil {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    // Key -> the action now waiting for it; guarded by itself, as callers may be on any thread.
    private static final Map<String, Runnable> PENDING = new HashMap<>();

    private ThreadUtil() {
    }

    /**
     * The action runs on the main thread, since the callers' actions update state that listeners
     * show in views.
     */
    public static void runDelayed(final String key, final Runnable action, int delayMillis) {
        Runnable wrapper = new Runnable() {
            @Override
            public void run() {
                synchronized (PENDING) {
                    // A replaced action was removed from the handler; this guards the race
                    // where it was already dequeued.
                    if (PENDING.get(key) != this) {
                        return;
                    }
                    PENDING.remove(key);
                }
                action.run();
            }
        };
        synchronized (PENDING) {
            Runnable previous = PENDING.put(key, wrapper);
            if (previous != null) {
                HANDLER.removeCallbacks(previous);
            }
            HANDLER.postDelayed(wrapper, delayMillis);
        }
    }
}

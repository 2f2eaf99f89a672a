package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main (UI) thread. Background work started with {@link data.BackgroundTask}
 * hands its result back through here, so views are only touched on the thread that owns them.
 */
public final class BackgroundRunner {

    private static volatile BackgroundRunner instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private BackgroundRunner() {
    }

    public static BackgroundRunner getInstance() {
        if (instance == null) {
            synchronized (BackgroundRunner.class) {
                if (instance == null) {
                    instance = new BackgroundRunner();
                }
            }
        }
        return instance;
    }

    /** Runs the action on the main thread, after what is already queued there. */
    public void post(Runnable action) {
        handler.post(action);
    }

    /** Runs the action on the main thread once delayMillis have passed. */
    public void postDelayed(Runnable action, long delayMillis) {
        handler.postDelayed(action, delayMillis);
    }
}

package data;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's one shared pool for work that must not run on the main thread (database, files,
 * network). Callers hand their result back to the main thread themselves, through
 * {@link util.BackgroundRunner}, runOnUiThread or a {@link Callback}.
 */
public final class BackgroundTask {

    /** A few threads, so one long job (a scan, a download) does not hold up short ones. */
    private static final int THREAD_COUNT =
            Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    private static final ExecutorService EXECUTOR =
            Executors.newFixedThreadPool(THREAD_COUNT, new BackgroundThreadFactory());

    private BackgroundTask() {
    }

    /** Runs the work on the shared pool; it returns at once. */
    public static void execute(Runnable work) {
        EXECUTOR.execute(work);
    }

    /** Whether the caller runs on the main (UI) thread, i.e. whether blocking work must move off it. */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Receives, on the main thread, whether a piece of background work succeeded. */
    public interface Callback {
        void onResult(boolean success);
    }

    /**
     * Daemon threads, so pending work never keeps the process alive, with a name that shows in
     * stack traces.
     */
    private static final class BackgroundThreadFactory implements ThreadFactory {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "background-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}

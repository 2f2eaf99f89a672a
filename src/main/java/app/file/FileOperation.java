package app.file;

import java.util.ArrayList;
import java.util.List;

import data.BackgroundTask;
import util.BackgroundRunner;
import util.DebugConfig;

/**
 * Runs one file operation (delete, rename, ...) over a list of items in the background and
 * reports, on the main thread, which items it succeeded on.
 */
public final class FileOperation {

    /** Receives, on the main thread, the items an operation succeeded on and how many they are. */
    public interface Callback {
        void onResult(List succeeded, int count);
    }

    /** The operation on one item; true when it succeeded. */
    public interface Action<T> {
        boolean perform(T item) throws Exception;
    }

    private FileOperation() {
    }

    /**
     * Performs the action on each item off the main thread; an item whose action fails or throws
     * is left out of the result. The callback (may be null) gets the rest.
     */
    public static <T> void execute(final List<T> items, final Action<T> action, final Callback callback) {
        final List<T> work = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                final List<T> succeeded = new ArrayList<>();
                for (T item : work) {
                    try {
                        if (action.perform(item)) {
                            succeeded.add(item);
                        }
                    } catch (Exception e) {
                        DebugConfig.logError("FileOperation", e);
                    }
                }
                if (callback != null) {
                    BackgroundRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(succeeded, succeeded.size());
                        }
                    });
                }
            }
        });
    }
}

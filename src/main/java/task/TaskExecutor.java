package task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link Task}s one after another on a worker thread of its own. A new task cancels the
 * earlier ones of the same id that have not finished, so only the newest input's result is
 * delivered; {@link #cancel()} cancels everything and stops the thread, e.g. when the screen
 * closes.
 */
public class TaskExecutor {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "task-executor");
        // A pending task must not keep the process alive.
        thread.setDaemon(true);
        return thread;
    });

    // Tasks queued or running, guarded by itself.
    private final List<Task> tasks = new ArrayList<>();
    private boolean cancelled;

    public void execute(final Task task) {
        synchronized (tasks) {
            if (cancelled) {
                // The executor is shut down; the task is dropped as if cancelled at once.
                task.cancel();
                return;
            }
            for (Task earlier : tasks) {
                if (earlier.id == task.id) {
                    earlier.cancel();
                }
            }
            tasks.add(task);
        }
        executor.execute(() -> {
            try {
                // A task cancelled while still queued is skipped.
                if (!task.isCancelled()) {
                    task.run();
                }
            } finally {
                synchronized (tasks) {
                    tasks.remove(task);
                }
            }
        });
    }

    /** Cancels every queued and running task and stops the worker thread. */
    public void cancel() {
        synchronized (tasks) {
            cancelled = true;
            for (Iterator<Task> iterator = tasks.iterator(); iterator.hasNext(); ) {
                iterator.next().cancel();
                iterator.remove();
            }
        }
        executor.shutdownNow();
    }

    /**
     * A unit of work for a {@link TaskExecutor}. A running task is not interrupted by a cancel;
     * it checks {@link #isCancelled()} and then drops its result.
     */
    public abstract static class Task implements Runnable {
        private final int id;
        private volatile boolean cancelled;

        /** Tasks with the same id replace each other in the executor. */
        protected Task(int id) {
            this.id = id;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        private void cancel() {
            cancelled = true;
        }
    }
}

package config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import data.BackgroundTask;
import util.ApplicationProvider;
import util.BackgroundRunner;

/**
 * Runs config requests off the UI thread and hands each result to its callback on the UI
 * thread, unless the request was cancelled in between (e.g. its screen was closed).
 */
public final class TaskQueue {

    private static final TaskQueue INSTANCE = new TaskQueue();

    private final List<ConfigRequest> pending = new ArrayList<>();

    private TaskQueue() {
    }

    public static TaskQueue getInstance() {
        return INSTANCE;
    }

    public void enqueue(ConfigRequest request) {
        synchronized (pending) {
            pending.add(request);
        }
        BackgroundTask.execute(() -> {
            ConfigResult result = request.execute(ApplicationProvider.getInstance().getApplication());
            BackgroundRunner.getInstance().post(() -> {
                boolean stillWanted;
                synchronized (pending) {
                    stillWanted = pending.remove(request);
                }
                if (stillWanted) {
                    request.deliver(result);
                }
            });
        });
    }

    /** Drops the results of the pending requests with this tag; their work still finishes. */
    public void cancelByTag(String tag) {
        synchronized (pending) {
            for (Iterator<ConfigRequest> it = pending.iterator(); it.hasNext(); ) {
                String requestTag = it.next().getTag();
                if (requestTag != null && requestTag.equals(tag)) {
                    it.remove();
                }
            }
        }
    }
}

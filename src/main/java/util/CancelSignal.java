package util;

/**
 * A flag that the starter of background work sets to stop it. The work polls
 * {@link #isCanceled()} between steps and drops its result once it is set; it is never cleared,
 * so a new run takes a new signal.
 */
public final class CancelSignal {

    // Set on the main thread, read on the worker thread.
    private volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}

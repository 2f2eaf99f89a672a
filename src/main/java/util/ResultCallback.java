package util;

/**
 * Receives the result of work done elsewhere (e.g. the songs of a set loaded in the background),
 * on the thread the caller names.
 */
public interface ResultCallback {

    /**
     * Handles the result; returns true when it was used.
     */
    boolean onResult(Object result);
}

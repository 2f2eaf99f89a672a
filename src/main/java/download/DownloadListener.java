package download;

/**
 * Told how a download of a file from the content server goes ({@link fetch.DownloadHelper}).
 * Every call comes on the main thread and names the address it is about, so one listener can
 * follow several downloads (or ignore the ones it does not show).
 */
public interface DownloadListener {

    /** The download of {@code url} has begun. */
    void onDownloadStart(String url);

    /** {@code current} of {@code total} bytes of {@code url} have arrived ({@code total} may be 0 when unknown). */
    void onDownloadProgress(String url, long current, long total);

    /**
     * The download of {@code url} has ended: {@code resultCode} is {@link fetch.DownloadHelper#RESULT_OK},
     * {@link fetch.DownloadHelper#RESULT_FAILED} or {@link fetch.DownloadHelper#RESULT_NO_SERVER}.
     */
    void onDownloadFinished(String url, int resultCode);
}

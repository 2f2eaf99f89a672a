package config;

/**
 * Receives, on the UI thread, the result of a config request queued on {@link TaskQueue}.
 */
public interface ConfigCallback {
    void onResult(ConfigResult result);
}

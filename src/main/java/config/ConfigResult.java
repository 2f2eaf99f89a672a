package config;

/**
 * What a config request hands its {@link ConfigCallback}: a code, and on success the parsed
 * config ({@link #getData()}, e.g. the list of theme groups).
 */
public class ConfigResult {

    /** The config was read; {@link #getData()} holds it. */
    public static final int CODE_SUCCESS = 1;
    /** The config could not be read; {@link #getData()} is null. */
    public static final int CODE_FAILED = 0;

    private final int code;
    private final Object data;

    public ConfigResult(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}

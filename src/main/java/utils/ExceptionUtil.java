package utils;

/**
 * Text of an error for the log, with the errors that caused it.
 */
public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * The error's class and message followed by each cause's ("a; caused by: b"), or "null".
     */
    public static String getMessage(Throwable error) {
        if (error == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder(error.toString());
        Throwable cause = error.getCause();
        // A depth limit guards against a cause chain that loops back on itself.
        for (int depth = 0; cause != null && cause != error && depth < 10; depth++) {
            text.append("; caused by: ").append(cause);
            cause = cause.getCause();
        }
        return text.toString();
    }
}

package util;

/**
 * Text and song comparison helpers.
 */
public final class MusicHelper {

    private MusicHelper() {
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /**
     * Null-safe equality: two nulls are equal, otherwise {@code a.equals(b)} decides (songs,
     * sets and themes compare by their own equals, paths and names as strings).
     */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Length of the text, 0 for null.
     */
    public static int length(String text) {
        return text == null ? 0 : text.length();
    }

    /**
     * Parses a whole number, returning defaultValue for null, blank or non-numeric text.
     */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

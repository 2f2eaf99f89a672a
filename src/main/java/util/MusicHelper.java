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
}

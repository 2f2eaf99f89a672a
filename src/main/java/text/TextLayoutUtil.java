package text;

/**
 * Text helpers for the lyric views and the LRC parser.
 */
public final class TextLayoutUtil {

    private TextLayoutUtil() {
    }

    /**
     * Returns the value of an ASCII digit, or -1 for any other character.
     */
    public static int digitOf(char c) {
        return c >= '0' && c <= '9' ? c - '0' : -1;
    }

    /**
     * Reads a non-negative decimal number, ignoring surrounding spaces; -1 when the text is not
     * one.
     */
    public static int parseInt(String text) {
        String s = text.trim();
        if (s.isEmpty()) {
            return -1;
        }
        int value = 0;
        for (int i = 0; i < s.length(); i++) {
            int digit = digitOf(s.charAt(i));
            if (digit == -1 || value > (Integer.MAX_VALUE - digit) / 10) {
                return -1;
            }
            value = value * 10 + digit;
        }
        return value;
    }
}

package text;

import android.graphics.Paint;

import java.util.List;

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

    /**
     * Breaks text into rows no wider than width and adds them to rows. A newline always starts a
     * new row; a row is broken after its last space when it has one, else where it is full. Rows
     * lose their trailing blanks. With trim, leading blanks go too and empty rows are dropped;
     * without it an empty line of the text stays an empty row (a gap in a lyric).
     */
    public static void breakLines(Paint paint, String text, int width, List<String> rows, boolean trim) {
        if (text == null) {
            return;
        }
        for (String line : text.split("\n", -1)) {
            if (trim) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
            }
            if (line.isEmpty()) {
                rows.add("");
                continue;
            }
            int start = 0;
            while (start < line.length()) {
                int count = width > 0
                        ? paint.breakText(line, start, line.length(), true, width, null)
                        : line.length() - start;
                // A character wider than the row still takes a row of its own.
                int end = start + Math.max(1, count);
                if (end < line.length() && line.charAt(end) != ' ') {
                    int space = line.lastIndexOf(' ', end - 1);
                    if (space > start) {
                        end = space + 1;
                    }
                }
                String row = stripTrailing(line.substring(start, end));
                rows.add(trim ? row.trim() : row);
                start = end;
                // The blanks a row was broken at do not start the next one.
                while (start < line.length() && line.charAt(start) == ' ') {
                    start++;
                }
            }
        }
    }

    private static String stripTrailing(String s) {
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(0, end);
    }
}

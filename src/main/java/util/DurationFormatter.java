package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats play lengths and dates for song and list details.
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    /**
     * A play length in milliseconds as {@code mm:ss}, or {@code h:mm:ss} from one hour on
     * (215000 gives "03:35", 3725000 gives "1:02:05"). Negative lengths count as 0.
     */
    public static String format(long durationMs) {
        long totalSeconds = Math.max(0, durationMs) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * A point in time (milliseconds since 1970) in the SimpleDateFormat pattern, in the
     * device's time zone.
     */
    public static String formatDate(long timeMs, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMs));
    }
}

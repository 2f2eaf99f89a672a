package statistics;

import android.util.Log;

/**
 * Usage statistics of the app: records which song lists the user re-orders by hand. The app
 * sends them nowhere; they go to the device log.
 */
public final class StatisticsHelper {

    private StatisticsHelper() {
    }

    /**
     * Records that the song order of the list with this set id was saved.
     */
    public static void log(int setId) {
        Log.i("StatisticsHelper", "Song order saved for set " + setId);
    }
}

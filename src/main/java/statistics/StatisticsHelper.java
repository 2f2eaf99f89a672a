package statistics;

import android.util.Log;

/**
 * Stand-in for the analytics service that records usage statistics (which song lists the user
 * re-orders by hand): it sends nothing anywhere and only writes each record to the device log.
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

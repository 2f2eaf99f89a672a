package data;

import app.config.MusicPreferences;

/**
 * The size limit of the automatic lists (recently played, recently added, most played), as
 * chosen in PlaylistLimitDialog: one of its rows (0-6 fixed sizes, 7 a size the user typed).
 * MusicManager cuts those lists to {@link #getLimit()} songs.
 */
public final class PlaylistLimitStore {

    private static final String KEY_INDEX = "playlist_limit_index";
    private static final String KEY_VALUE = "playlist_limit_value";

    /** The row the dialog selects when none is stored. */
    private static final int DEFAULT_INDEX = 4;
    /** The row whose size comes from the dialog's text field. */
    private static final int CUSTOM_INDEX = 7;
    /**
     * Song counts of the fixed rows 0-6; the last row has no limit. The dialog's row labels
     * must follow this order.
     */
    private static final int[] PRESET_LIMITS = {10, 25, 50, 100, 200, 500, Integer.MAX_VALUE};

    private PlaylistLimitStore() {
    }

    /** The selected row, 4 when none was chosen yet. */
    public static int getLimitIndex() {
        return MusicPreferences.getInstance().getInt(KEY_INDEX, DEFAULT_INDEX);
    }

    /** The size typed for the custom row, or -1 when a fixed row was chosen. */
    public static int getLimitValue() {
        return MusicPreferences.getInstance().getInt(KEY_VALUE, -1);
    }

    /** Stores the chosen row and, for the custom row, its size (-1 for the fixed rows). */
    public static void setLimit(int index, int value) {
        MusicPreferences.getInstance().putInt(KEY_INDEX, index);
        MusicPreferences.getInstance().putInt(KEY_VALUE, value);
    }

    /** How many songs an automatic list holds at most under the stored choice. */
    public static int getLimit() {
        int index = getLimitIndex();
        if (index == CUSTOM_INDEX) {
            int value = getLimitValue();
            return value > 0 ? value : PRESET_LIMITS[DEFAULT_INDEX];
        }
        return index >= 0 && index < PRESET_LIMITS.length ? PRESET_LIMITS[index] : PRESET_LIMITS[DEFAULT_INDEX];
    }
}

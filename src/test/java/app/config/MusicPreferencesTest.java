/*
 * Checks MusicPreferences across simulated restarts and its per-set sort rules under Robolectric.
 * Host.newProcess runs before each test, and the first test calls it again midway to see which
 * stored keys outlive a start and which are wiped.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class MusicPreferencesTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    @Test
    public void eachStartWipesTheSessionKeysAndKeepsTheRest() throws Exception {
        MusicPreferences preferences = MusicPreferences.getInstance();
        // Written under raw key names, so the same names can be checked after the restart.
        preferences.putLong("preference_sleep_end_time", 123456L);
        preferences.putString("pref_sort_style", "artist");
        preferences.setSortStyle(MusicSet.ALL_SONGS, "album");
        preferences.setSleepOperation(0);
        assertEquals("album", preferences.getSortStyle(MusicSet.ALL_SONGS));

        // A second start within one test; the instance is fetched anew rather than reusing the old
        // reference.
        Host.newProcess();
        preferences = MusicPreferences.getInstance();

        // Both raw keys are gone, while the per-set sort style and the sleep operation set through
        // their setters are still there.
        assertFalse(preferences.contains("preference_sleep_end_time"));
        assertFalse(preferences.contains("pref_sort_style"));
        assertEquals("album", preferences.getSortStyle(MusicSet.ALL_SONGS));
        assertEquals(0, preferences.getSleepOperation());
        assertEquals(572, preferences.getInstallVersion());
    }

    @Test
    public void sortStyleFallsBackPerSetAndTheQueueSharesOneKey() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        // With nothing stored, each set has its own default: recent adds by date, an album by
        // track, all songs by title, favourites custom.
        assertEquals("date", preferences.getSortStyle(MusicSet.RECENT_ADD));
        assertEquals("track", preferences.getSortStyle(MusicSet.ALBUM));
        assertEquals("title", preferences.getSortStyle(MusicSet.ALL_SONGS));
        assertEquals("custom", preferences.getSortStyle(MusicSet.FAVORITE));

        // With the flag true the style goes to one shared key, so id 7 reads what was stored for
        // id 5; with the flag false id 7 falls back to "custom".
        preferences.setSortStyleFor(5, "album", true);
        assertEquals("album", preferences.resolveSortStyle(7, true));
        assertEquals("custom", preferences.resolveSortStyle(7, false));

        // Reversal is kept per set: turning it on for all songs leaves the recently played set
        // unreversed.
        preferences.setSortReverse(MusicSet.ALL_SONGS, true, false);
        assertTrue(preferences.isSortReverse(MusicSet.ALL_SONGS, false));
        assertFalse(preferences.isSortReverse(MusicSet.RECENT_PLAY, false));
    }
}

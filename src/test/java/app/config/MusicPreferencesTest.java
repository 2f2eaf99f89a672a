package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        preferences.putLong("preference_sleep_end_time", 123456L);
        preferences.putString("pref_sort_style", "artist");
        preferences.setSortStyle(-1, "album");
        preferences.setSleepOperation(0);
        assertEquals("album", preferences.getSortStyle(-1));

        Host.newProcess();
        preferences = MusicPreferences.getInstance();

        assertFalse(preferences.contains("preference_sleep_end_time"));
        assertFalse(preferences.contains("pref_sort_style"));
        assertEquals("album", preferences.getSortStyle(-1));
        assertEquals(0, preferences.getSleepOperation());
        assertEquals(572, preferences.getInstallVersion());
    }

    @Test
    public void sortStyleFallsBackPerSetAndTheQueueSharesOneKey() {
        MusicPreferences preferences = MusicPreferences.getInstance();
        assertEquals("date", preferences.getSortStyle(-3));
        assertEquals("track", preferences.getSortStyle(-5));
        assertEquals("title", preferences.getSortStyle(-1));
        assertEquals("custom", preferences.getSortStyle(1));

        preferences.setSortStyleFor(5, "album", true);
        assertEquals("album", preferences.resolveSortStyle(7, true));
        assertEquals("custom", preferences.resolveSortStyle(7, false));

        preferences.setSortReverse(-1, true, false);
        assertTrue(preferences.isSortReverse(-1, false));
        assertFalse(preferences.isSortReverse(-2, false));
    }
}

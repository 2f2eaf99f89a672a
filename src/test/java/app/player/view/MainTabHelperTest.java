package app.player.view;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import app.config.MusicPreferences;
import testing.Host;

/** The saved tab string: what the tab manager writes is what the tabs read back. */
@RunWith(RobolectricTestRunner.class)
public class MainTabHelperTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    @Test
    public void savedTabsComeBackAndABrokenStringGivesTheDefaults() {
        List<MainTabHelper.TabItem> defaults = MainTabHelper.loadTabList();
        List<MainTabHelper.TabItem> edited = Arrays.asList(new MainTabHelper.TabItem(2, true),
                new MainTabHelper.TabItem(0, false), new MainTabHelper.TabItem(1, true),
                new MainTabHelper.TabItem(3, true), new MainTabHelper.TabItem(5, false),
                new MainTabHelper.TabItem(4, true));
        MainTabHelper.saveTabList(edited);
        assertEquals(edited, MainTabHelper.loadTabList());
        // Hidden tabs are skipped when counting the visible ones.
        assertEquals(1, MainTabHelper.getTabIdAt(MainTabHelper.loadTabList(), 1));

        // A list of another size is not written.
        MainTabHelper.saveTabList(edited.subList(0, 5));
        assertEquals(edited, MainTabHelper.loadTabList());

        for (String broken : new String[]{"0,1;1,1", "0,1;1,1;2,x;3,1;5,1;4,1", "0;1,1;2,1;3,1;5,1;4,1"}) {
            MusicPreferences.getInstance().setTab(broken);
            assertEquals(broken, defaults, MainTabHelper.loadTabList());
        }
    }
}

/*
 * Checks the settings screen under Robolectric. The lock screen switch must flip the value
 * MusicPreferences holds. The shake level row must add a ShakeLevelDialog fragment. The deleted
 * songs row must start ActivityDeletedMusic. The swipe switch must disable the control pager of a
 * MainActivity that is already open.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import app.config.MusicPreferences;
import app.dialog.ShakeLevelDialog;
import audio.mp3.free.music.player.R;
import testing.Host;

/** The settings screen: its rows open their parts, its switches keep and pass on their choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    @Test
    public void rowsOpenTheirPartsAndTheLockScreenSwitchIsKept() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The stored value is read first, so the test holds whatever the default is.
        boolean before = MusicPreferences.getInstance().isLockScreen();
        CompoundButton lockScreen = screen.findViewById(R.id.setting_lock_screen);
        assertEquals(before, lockScreen.isChecked());
        lockScreen.performClick();
        assertEquals(!before, MusicPreferences.getInstance().isLockScreen());

        screen.findViewById(R.id.setting_shake_level).performClick();
        // The fragment transaction runs only once the main looper is idled, so the fragment list
        // is empty before this.
        ShadowLooper.idleMainLooper();
        boolean shown = false;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Any fragment of that type counts; other fragments on the screen are ignored.
            shown |= fragment instanceof ShakeLevelDialog;
        }
        assertTrue(shown);

        screen.findViewById(R.id.setting_deleted_songs).performClick();
        assertEquals(ActivityDeletedMusic.class.getName(),
                Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningSwipeOffStopsTheOpenMiniPlayerFromSwiping() {
        Host.installMedia();
        // MainActivity stays built and open, so the switch must reach a live screen, not only a
        // value read when the screen starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View pager = main.findViewById(R.id.main_control_pager);
        assertTrue(pager.isEnabled());

        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        screen.findViewById(R.id.setting_swipe_change).performClick();
        // The pager changes only after posted work runs, hence the idle before the check.
        ShadowLooper.idleMainLooper();
        assertFalse(pager.isEnabled());
    }
}

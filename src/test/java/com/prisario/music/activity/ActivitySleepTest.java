/*
 * Robolectric tests of the sleep timer screen. The setup stores two songs directly through
 * MusicManager and starts playing the first, without any scan. One test picks ten minutes, leaves
 * with back, and advances the main looper past ten minutes to see playback stop. The other enters
 * zero custom minutes and checks that back is refused with an error toast and that the timer stays
 * off.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.prisario.music.entity.Music;

import audio.mp3.free.music.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.config.MusicPreferences;
import data.MusicManager;
import player.PlayerEventBus;
import player.PlayerManager;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ActivitySleepTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        List<Music> songs = new ArrayList<>();
        // The songs are written into the app's private files directory and inserted by hand, so no
        // media scan is needed.
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        for (int i = 1; i <= 2; i++) {
            Music music = new Music();
            music.setId(i);
            music.setTitle("Song " + i);
            music.setPath(Host.writeWav(new File(folder, i + ".wav"), 30000).getAbsolutePath());
            MusicManager.getInstance().insertMusic(music);
            songs.add(music);
        }
        MusicPreferences.getInstance().setSleepOperation(0);
        // Playback starts before each test so that the timer has something to stop.
        PlayerManager.getInstance().playMusic(songs, songs.get(0), PlayerManager.PLAY_FROM_START);
    }

    @Test
    public void tenMinutesAppliedOnBackStopPlayingWhenTheyRunOut() {
        ActivitySleep activity = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        activity.findViewById(R.id.sleep_item_10).performClick();
        // Back is what applies the chosen time: the screen finishes and the timer starts counting.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(PlayerEventBus.STATE_COUNTING, PlayerEventBus.getInstance().getState());

        // 9 minutes in, the 10-minute timer has not run out, so playback continues.
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertTrue(PlayerManager.getInstance().isPlaying());
        // 9 min + 61 s = 10 min 1 s, just past the timer, so playback has stopped.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertFalse(PlayerManager.getInstance().isPlaying());
    }

    @Test
    public void zeroCustomMinutesAreRefusedAndTheScreenStays() {
        ActivitySleep activity = Robolectric.buildActivity(ActivitySleep.class).setup().get();
        activity.findViewById(R.id.sleep_item_custom).performClick();
        ((EditText) activity.findViewById(R.id.sleep_item_custom_edit)).setText("0");
        // Back with a custom value of 0 is refused instead of applied.
        activity.onBackPressed();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        // The refused value starts no timer.
        assertEquals(PlayerEventBus.STATE_OFF, PlayerEventBus.getInstance().getState());
    }
}

/*
 * Checks the equalizer screen against one inserted song played through PlayerManager, with the
 * DeviceEqualizer shadow recording the playing session's equalizer. play runs before each screen
 * is built and again after Host.newProcess, so saved settings must reach a fresh playback. One
 * test turns the equalizer on, picks a preset from the dialog and expects the Rock level on the
 * first band, both at once and after a restart. The other drags the lowest band to its maximum and
 * expects the Custom label and that band level to persist.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import audio.mp3.free.music.player.R;
import data.MusicManager;
import player.PlayerManager;
import testing.DeviceEqualizer;
import testing.Host;

/**
 * The equalizer screen as the side menu and the play screen open it, over a playing song: what
 * the user turns on and picks is heard on the song's audio session
 * (android.media.audiofx, which Robolectric shadows), after a restart too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizer.class)
public class ActivityEqualizerTest {

    /** Rock's curve read at 60 Hz, the device equalizer's first band: about +4 dB. */
    private static final int ROCK_AT_60_HZ = 405;

    /**
     * Built and inserted in setUp so play can start it in either test, including after a restart.
     */
    private Music song;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        song = new Music();
        song.setId(1);
        song.setTitle("Song");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.wav");
        song.setPath(Host.writeWav(file, 30000).getAbsolutePath());
        MusicManager.getInstance().insertMusic(song);
    }

    private void play() {
        PlayerManager.getInstance().playMusic(Collections.singletonList(song), song, PlayerManager.PLAY_FROM_START);
    }

    @Test
    public void presetAndSwitchReachThePlayingSongAndSurviveARestart() throws Exception {
        play();
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        // The equalizer starts off until the user touches the switch box.
        assertFalse(DeviceEqualizer.playing().getEnabled());

        activity.findViewById(R.id.equalizer_box).performClick();
        // Advances the main looper's clock by one second and runs the tasks due by then, before
        // the preset picker is opened.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.equalizer_text_layout).performClick();
        AlertDialog presets = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the list entry at position 8 with id 8. The assertions below expect it to be
        // Rock.
        presets.getListView().performItemClick(null, 8, 8);
        // Runs the work the click posted before the label and the band are read.
        ShadowLooper.idleMainLooper();

        assertEquals("Rock", ((TextView) activity.findViewById(R.id.equalizer_text)).getText().toString());
        assertTrue(DeviceEqualizer.playing().getEnabled());
        assertEquals(ROCK_AT_60_HZ, DeviceEqualizer.playing().getBandLevel((short) 0));

        // A new process plays the song with the same equalizer and shows it on the screen.
        Host.newProcess();
        play();
        // These checks come before any screen is built, so the restored equalizer must reach the
        // player on its own.
        assertTrue(DeviceEqualizer.playing().getEnabled());
        assertEquals(ROCK_AT_60_HZ, DeviceEqualizer.playing().getBandLevel((short) 0));
        activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        assertEquals("Rock", ((TextView) activity.findViewById(R.id.equalizer_text)).getText().toString());
        // The box's selected state shows the equalizer as on after the restart.
        assertTrue(activity.findViewById(R.id.equalizer_box).isSelected());

        // Turning it off after the restart must reach the new player too.
        activity.findViewById(R.id.equalizer_box).performClick();
        assertFalse(DeviceEqualizer.playing().getEnabled());
    }

    @Test
    public void aBandMovedByHandIsHeardAndKeptAsCustom() throws Exception {
        play();
        ActivityEqualizer activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        activity.findViewById(R.id.equalizer_box).performClick();
        RecyclerView bands = activity.findViewById(R.id.equalizer_recycler);
        // Lays out the band list so the holder at position 0 exists.
        ShadowLooper.idleMainLooper();
        SeekBar lowest = bands.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.equalizer_band_seek);
        // Moving the lowest band by hand to its top end must switch the label to Custom and set
        // the first band to 1500.
        lowest.setProgress(lowest.getMax(), true);

        assertEquals("Custom", ((TextView) activity.findViewById(R.id.equalizer_text)).getText().toString());
        assertEquals(1500, DeviceEqualizer.playing().getBandLevel((short) 0));

        // After the restart, 1500 must be applied to the new playback before the screen opens, and
        // the screen must then still say Custom.
        Host.newProcess();
        play();
        assertEquals(1500, DeviceEqualizer.playing().getBandLevel((short) 0));
        activity = Robolectric.buildActivity(ActivityEqualizer.class).setup().get();
        assertEquals("Custom", ((TextView) activity.findViewById(R.id.equalizer_text)).getText().toString());
    }
}

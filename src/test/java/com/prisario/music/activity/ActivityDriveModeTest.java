/*
 * Runs the drive-mode flow under Robolectric. A plain activity calls ActivityDriveMode.start, and
 * the test expects the reminder screen to open first. Ticking its no-more box and continuing must
 * finish the reminder, clear the drive warning preference and open drive mode. setUp builds a
 * two-song library and queues every song, so the play and next buttons have something to act on.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;

import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import app.config.MusicPreferences;
import audio.mp3.free.music.player.R;
import data.MusicManager;
import player.PlayerManager;
import testing.Host;

/**
 * Drive mode, from the side menu: the reminder first (until told not to remind again), then big
 * play and next buttons that drive the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityDriveModeTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.writeWav(new File(music, "Alpha.wav"), 2000);
        Host.writeWav(new File(music, "Beta.wav"), 2000);
        // Both files are written under the external Music folder before the scan, so the library
        // lists them. The enqueue below reads that list, so it has to come after the scan.
        Host.scan();
        PlayerManager.getInstance().enqueue(MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS));
    }

    /**
     * Takes the application's next started intent and checks that it names the expected class. It
     * then builds that activity from the same intent, so any extras reach it. It fails on the
     * assertion if another screen was started, and with a null pointer if none was.
     */
    private static <T extends Activity> T startNext(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void afterTheReminderPlayAndNextDriveThePlayer() throws Exception {
        ActivityDriveMode.start(Robolectric.buildActivity(Activity.class).setup().get());
        ActivityDriveRemind remind = startNext(ActivityDriveRemind.class);
        ((CheckBox) remind.findViewById(R.id.drive_remind_no_more)).setChecked(true);
        remind.findViewById(R.id.drive_remind_continue).performClick();
        ActivityDriveMode drive = startNext(ActivityDriveMode.class);
        assertTrue(remind.isFinishing());
        // The unticked-then-ticked box must be stored, so the drive warning preference reads false
        // once continue is clicked.
        assertFalse(MusicPreferences.getInstance().isDriveWarning());

        drive.findViewById(R.id.drive_mode_play_pause).performClick();
        // Playback and the screen's title are polled with waitFor, not asserted right after the
        // click.
        Host.waitFor(() -> PlayerManager.getInstance().isPlaying());
        String first = PlayerManager.getInstance().getCurrentMusic().getTitle();
        Host.waitFor(() -> Host.withText(drive.getWindow().getDecorView(), first) != null);
        drive.findViewById(R.id.drive_mode_next).performClick();
        // Next is judged by a changed title, not by a fixed name, because the test does not fix
        // whether Alpha or Beta is queued first.
        Host.waitFor(() -> !PlayerManager.getInstance().getCurrentMusic().getTitle().equals(first));
        String second = PlayerManager.getInstance().getCurrentMusic().getTitle();
        Host.waitFor(() -> Host.withText(drive.getWindow().getDecorView(), second) != null);
        // Skipping must leave the player playing, not paused.
        assertTrue(PlayerManager.getInstance().isPlaying());
    }
}

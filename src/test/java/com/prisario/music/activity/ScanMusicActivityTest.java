/*
 * Checks the music scan screen end to end under Robolectric. setUp lays three WAV files in two
 * folders of the emulated Music folder. startScanScreen opens the screen through its own start
 * helper and waits out the first scan. library reads the ALL_SONGS list back as title-and-duration
 * strings. The test then deletes one file, rescans and expects that song gone.
 * ScanSettingActivityTest reuses this setUp and these helpers.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import audio.mp3.free.music.player.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import data.MusicManager;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ScanMusicActivityTest {

    /**
     * Static so the helpers and ScanSettingActivityTest reach the folders the latest setUp made;
     * each setUp assigns them again.
     */
    static File keep;
    static File other;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        keep = new File(music, "Keep");
        other = new File(music, "Other");
        // The number given for each file is the duration the test later expects back, so Alpha.wav
        // must read as "Alpha 2000".
        Host.writeWav(new File(keep, "Alpha.wav"), 2000);
        Host.writeWav(new File(keep, "Beta.wav"), 3000);
        Host.writeWav(new File(other, "Gamma.wav"), 1000);
    }

    /** Waits until the scan screen shows its scan over: its button offers Start scan again. */
    static void waitForScan(ScanMusicActivity activity) throws InterruptedException {
        TextView start = activity.findViewById(R.id.scan_music_start);
        // Polls until the button text equals the scan_start string, which is how callers learn
        // that the scan's background work has posted back to the screen.
        Host.waitFor(() -> start.getText().toString().equals(activity.getString(R.string.scan_start)));
    }

    static List<String> library() {
        List<String> songs = new ArrayList<>();
        // Each entry joins title and duration, as in "Beta 3000"; the assertions rely on
        // getMusicList returning Alpha, Beta, Gamma in that order.
        for (Music music : MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS)) {
            songs.add(music.getTitle() + " " + music.getDuration());
        }
        return songs;
    }

    /** Starts the scan screen as the side menu does; its first scan has run. */
    static ScanMusicActivity startScanScreen() throws InterruptedException {
        // Under Robolectric, starting an activity only records the intent, so the intent is taken
        // from the application's shadow and built into a real activity.
        ScanMusicActivity.start(RuntimeEnvironment.getApplication(), true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ScanMusicActivity activity = Robolectric.buildActivity(ScanMusicActivity.class, started).setup().get();
        waitForScan(activity);
        return activity;
    }

    @Test
    public void scanFindsSongsWithRealLengthsAndDropsDeletedFiles() throws Exception {
        ScanMusicActivity activity = startScanScreen();
        List<String> expected = new ArrayList<>();
        expected.add("Alpha 2000");
        expected.add("Beta 3000");
        expected.add("Gamma 1000");
        assertEquals(expected, library());

        // Only the file is removed, with no call into MusicManager, so the rescan alone must drop
        // Gamma.
        new File(other, "Gamma.wav").delete();
        activity.findViewById(R.id.scan_music_start).performClick();
        waitForScan(activity);
        // Index 2 is "Gamma 1000", the last of the three entries.
        expected.remove(2);
        assertEquals(expected, library());
    }
}

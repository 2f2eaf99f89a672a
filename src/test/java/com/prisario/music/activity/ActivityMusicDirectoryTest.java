/*
 * Robolectric tests of the folder browser. The setup writes three WAV files into the Rock and Jazz
 * folders under the external Music directory and scans them. The test starts the browser from a
 * plain activity, takes the intent that start fired, and builds the browser from that intent. It
 * then walks down one folder at a time, waiting for each row to show before tapping it. Tapping a
 * song should start playback with only that folder's songs queued.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import audio.mp3.free.music.player.R;
import player.PlayerManager;
import testing.Host;

/**
 * Browsing the device by folder, from the folders tab's "music directory" row: down into a
 * folder, where a tapped song plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityMusicDirectoryTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.writeWav(new File(music, "Rock/Alpha.wav"), 2000);
        Host.writeWav(new File(music, "Rock/Beta.wav"), 2000);
        Host.writeWav(new File(music, "Jazz/Cyan.wav"), 2000);
        Host.scan();
    }

    @Test
    public void aSongInAFolderPlays() throws Exception {
        // start only fires an intent from the given caller, so the browser itself is built on the
        // next line from the intent Robolectric recorded.
        ActivityMusicDirectory.start(Robolectric.buildActivity(Activity.class).setup().get());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityMusicDirectory directory = Robolectric.buildActivity(ActivityMusicDirectory.class, next).setup().get();
        View list = directory.findViewById(R.id.recyclerview);
        // The storage root, then its folders, one level at a time.
        for (String folder : new String[]{directory.getString(R.string.internal_storage), "Music", "Rock"}) {
            // Each folder's contents load after the tap that opened it, so every row is waited for
            // before it is tapped.
            Host.waitFor(() -> Host.withText(list, folder) != null);
            Host.tapText(list, folder);
        }
        Host.waitFor(() -> Host.withText(list, "Beta") != null);
        // Cyan sits in Jazz, so its absence shows that the list holds only Rock's contents.
        assertNull(Host.withText(list, "Cyan"));
        Host.tapText(list, "Beta");
        Host.waitFor(() -> PlayerManager.getInstance().isPlaying());
        assertEquals("Beta", PlayerManager.getInstance().getCurrentMusic().getTitle());
        // Two songs, Alpha and Beta, which are the Rock folder and not the whole three-song
        // library.
        assertEquals(2, PlayerManager.getInstance().getPlayQueue(false).size());
    }
}

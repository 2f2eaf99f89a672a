/*
 * Robolectric test of the shuffle-all launcher shortcut. Building MainActivity publishes the app's
 * dynamic shortcuts. The test takes the intent of the shortcut with id shortcut_shuffle_all and
 * launches ActivityShortcutLauncher with it. It checks that playback starts, that the launcher
 * finishes itself, and that the whole two-song library is queued.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import player.PlayerManager;
import testing.Host;

/**
 * The "shuffle all" launcher shortcut the app's start publishes: tapping it shuffles the library
 * and plays, without staying on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityShortcutLauncherTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.writeWav(new File(music, "Alpha.wav"), 2000);
        Host.writeWav(new File(music, "Beta.wav"), 2000);
        Host.scan();
    }

    @Test
    public void theShuffleShortcutPlaysTheLibrary() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The app's start publishes the launcher shortcuts.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent shuffle = null;
        // The shortcut is found by id; if none matches, shuffle stays null and the launcher is
        // built with no intent.
        for (ShortcutInfoCompat shortcut : ShortcutManagerCompat.getDynamicShortcuts(app)) {
            if (shortcut.getId().equals("shortcut_shuffle_all")) {
                shuffle = shortcut.getIntent();
            }
        }
        ActivityShortcutLauncher launcher = Robolectric.buildActivity(ActivityShortcutLauncher.class, shuffle).setup().get();
        Host.waitFor(() -> PlayerManager.getInstance().isPlaying());
        // The launcher finishes itself instead of staying on screen.
        assertTrue(launcher.isFinishing());
        // Both library songs are queued, not only the one playing.
        assertEquals(2, PlayerManager.getInstance().getPlayQueue(false).size());
    }
}

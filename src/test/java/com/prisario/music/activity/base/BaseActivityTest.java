/*
 * Opens ActivityLyricList twice. A bare intent must finish the screen with nothing added to its
 * content view. The intent that the screen's own start method builds for a song must keep it open
 * with one content child.
 */
package com.prisario.music.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.entity.Music;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import testing.Host;

/** The base rule of every screen: an intent it cannot use closes it before anything shows. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
    }

    @Test
    public void aScreenWhoseIntentCheckFailsClosesWithoutShowing() {
        Application app = RuntimeEnvironment.getApplication();
        // This intent carries no song, which is what the screen's intent check refuses.
        ActivityLyricList without = Robolectric.buildActivity(ActivityLyricList.class,
                new Intent(app, ActivityLyricList.class)).setup().get();
        assertTrue(without.isFinishing());
        // Zero children shows the layout was never set, rather than set and then finished.
        assertEquals(0, ((ViewGroup) without.findViewById(android.R.id.content)).getChildCount());

        // The same screen as its caller starts it, with the song.
        Music music = new Music();
        music.setId(7);
        music.setTitle("Song");
        music.setPath("/sdcard/Music/Song.mp3");
        // start runs on the application, so its intent is read back from the application's shadow,
        // keeping the test tied to what callers really send.
        ActivityLyricList.start(app, music);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        ActivityLyricList with = Robolectric.buildActivity(ActivityLyricList.class, intent).setup().get();
        assertFalse(with.isFinishing());
        assertEquals(1, ((ViewGroup) with.findViewById(android.R.id.content)).getChildCount());
    }
}

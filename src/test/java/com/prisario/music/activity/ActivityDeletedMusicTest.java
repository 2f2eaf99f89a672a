package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.prisario.music.entity.Music;
import com.prisario.music.model.scan.MusicScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import audio.mp3.free.music.player.R;
import data.MusicManager;
import testing.Host;

/**
 * The removed-songs screen of the settings: songs taken out of the library, brought back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityDeletedMusicTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.writeWav(new File(music, "Alpha.wav"), 2000);
        Host.writeWav(new File(music, "Beta.wav"), 3000);
        MusicScanner.getInstance().scan(Collections.emptyList(), null);
    }

    private static List<String> titles(int setId) {
        List<String> titles = new ArrayList<>();
        for (Music music : MusicManager.getInstance().getMusicList(setId)) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    @Test
    public void restoredSongsReturnToTheLibrary() throws Exception {
        Music alpha = MusicManager.getInstance().getMusicList(-1).get(0);
        alpha.setDeleteState(MusicManager.DELETE_STATE_REMOVED);
        MusicManager.getInstance().updateMusics(List.of(alpha));
        assertEquals(List.of("Beta"), titles(-1));

        ActivityDeletedMusic.start(Robolectric.buildActivity(Activity.class).setup().get());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityDeletedMusic removed = Robolectric.buildActivity(ActivityDeletedMusic.class, next).setup().get();
        Host.waitFor(() -> Host.withText(removed.findViewById(R.id.recyclerview), "Alpha") != null);
        assertEquals(null, Host.withText(removed.findViewById(R.id.recyclerview), "Beta"));
        removed.findViewById(R.id.layout_select_all).performClick();
        removed.findViewById(R.id.restore_deleted_music).performClick();

        Host.waitFor(() -> titles(-1).size() == 2);
        assertEquals(List.of("Alpha", "Beta"), titles(-1));
        Host.waitFor(() -> Host.withText(removed.findViewById(R.id.recyclerview), "Alpha") == null);
        assertEquals(List.of(), titles(-15));
    }
}

/*
 * Robolectric test of the song picker that adds songs to a playlist. The setup scans Alpha and
 * Beta in Music and Gamma in Podcasts. The test makes a playlist that already holds Beta, opens
 * the picker for it and ticks Alpha in the song list. It then switches to the folder view and
 * ticks Gamma inside Podcasts. After confirming, it checks that both ticks were kept across the
 * switch and added beside the song already there.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import audio.mp3.free.music.player.R;
import data.MusicManager;
import testing.Host;

/**
 * A playlist's "add songs": the song picker its list header opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityMusicSelectTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.writeWav(new File(music, "Alpha.wav"), 2000);
        Host.writeWav(new File(music, "Beta.wav"), 2000);
        Host.writeWav(new File(Environment.getExternalStorageDirectory(), "Podcasts/Gamma.wav"), 2000);
        Host.scan();
    }

    /**
     * Reads a set's songs from MusicManager each time it is called, so repeated calls see songs
     * added after the picker closes.
     */
    private static List<String> titles(MusicSet set) {
        List<String> titles = new ArrayList<>();
        for (Music music : MusicManager.getInstance().getMusicList(set)) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    @Test
    public void theSongsTickedInTwoListsAreAddedToThePlaylist() throws Exception {
        MusicSet road = MusicManager.getInstance().createPlaylist("Road");
        List<Music> songs = MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS);
        // subList(1, 2) takes only the second song of the library; the assert below pins that song
        // as Beta.
        MusicManager.getInstance().addToSet(songs.subList(1, 2), road);
        assertEquals(List.of("Beta"), titles(road));

        ActivityMusicSelect.start(Robolectric.buildActivity(Activity.class).setup().get(), road);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityMusicSelect picker = Robolectric.buildActivity(ActivityMusicSelect.class, next).setup().get();
        Host.waitFor(() -> Host.withText(picker.findViewById(R.id.recyclerview), "Alpha") != null);
        // The confirm button stays hidden until at least one song is ticked, and the first tick
        // reveals it.
        assertFalse(picker.findViewById(R.id.button_confirm).isShown());
        Host.tapText(picker.findViewById(R.id.recyclerview), "Alpha");
        assertTrue(picker.findViewById(R.id.button_confirm).isShown());
        // A song of another folder, through the folder view: the first tick stays.
        picker.findViewById(R.id.menu_switch).performClick();
        // The folder view loads after the switch, so the Podcasts row is waited for before it is
        // tapped.
        Host.waitFor(() -> Host.withText(picker.findViewById(R.id.recyclerview), "Podcasts") != null);
        // A second tap within half a second is taken for a double tap and ignored.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Host.tapText(picker.findViewById(R.id.recyclerview), "Podcasts");
        Host.waitFor(() -> Host.withText(picker.findViewById(R.id.recyclerview), "Gamma") != null);
        Host.tapText(picker.findViewById(R.id.recyclerview), "Gamma");
        // The same wait keeps the confirm click from falling within half a second of the Gamma
        // tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        picker.findViewById(R.id.button_confirm).performClick();
        Host.waitFor(picker::isFinishing);
        // The songs may be written after the picker starts finishing, so the count is polled: 1
        // existing + 2 ticked = 3.
        Host.waitFor(() -> titles(road).size() == 3);
        // containsAll checks membership only, because the order of the added songs is not fixed
        // here.
        assertTrue(titles(road).containsAll(List.of("Alpha", "Beta", "Gamma")));
    }
}

/*
 * Robolectric tests of a set's own page, opened here for a playlist. Each test makes the playlist
 * Road from songs in a three-song library. It opens the page from a plain activity and builds it
 * from the intent that open fired. The tests check that the page shows only the playlist's songs,
 * that a tapped song plays with the playlist as the queue, and that an empty playlist shows its
 * title and a button to the song picker. The last test removes a song through the song's menu and
 * its confirm dialog.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import audio.mp3.free.music.player.R;
import data.MusicManager;
import player.PlayerManager;
import testing.Host;

/**
 * A set's own page, as a tapped playlist (or album, artist, folder) opens it: its songs, which
 * play from there, and their menus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityRelativeAlbumTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.writeWav(new File(music, "Alpha.wav"), 2000);
        Host.writeWav(new File(music, "Beta.wav"), 2000);
        Host.writeWav(new File(music, "Cyan.wav"), 2000);
        Host.scan();
    }

    @Test
    public void aPlaylistsPageShowsItsSongsAndPlaysThem() throws Exception {
        MusicSet road = MusicManager.getInstance().createPlaylist("Road");
        // subList(1, 3) takes the second and third library songs; the asserts below show that Cyan
        // is in and Alpha is out.
        MusicManager.getInstance().addToSet(MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS).subList(1, 3), road);
        ActivityRelativeAlbum.open(Robolectric.buildActivity(Activity.class).setup().get(), road, true);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityRelativeAlbum page = Robolectric.buildActivity(ActivityRelativeAlbum.class, next).setup().get();
        View songs = page.findViewById(R.id.main_fragment_container);
        Host.waitFor(() -> Host.withText(songs, "Cyan") != null);
        // Alpha is in the library but not in Road, so it must not be listed on the page.
        assertNull(Host.withText(songs, "Alpha"));

        Host.tapText(songs, "Cyan");
        Host.waitFor(() -> PlayerManager.getInstance().isPlaying());
        assertEquals("Cyan", PlayerManager.getInstance().getCurrentMusic().getTitle());
        // The queue holds the playlist's two songs, not the three in the library.
        assertEquals(2, PlayerManager.getInstance().getPlayQueue(false).size());
    }

    @Test
    public void anEmptyPlaylistsPageShowsItsToolbarAndOffersToAddSongs() throws Exception {
        MusicSet road = MusicManager.getInstance().createPlaylist("Road");
        ActivityRelativeAlbum.open(Robolectric.buildActivity(Activity.class).setup().get(), road, true);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityRelativeAlbum page = Robolectric.buildActivity(ActivityRelativeAlbum.class, next).setup().get();
        // The empty button may not exist until the empty state is built, so the test checks both
        // that it exists and that it is shown.
        Host.waitFor(() -> page.findViewById(R.id.empty_button) != null && page.findViewById(R.id.empty_button).isShown());
        assertTrue(Host.withText(page.findViewById(R.id.toolbar), "Road").isShown());

        page.findViewById(R.id.empty_button).performClick();
        // The empty button leads to the song picker, ActivityMusicSelect.
        assertEquals(ActivityMusicSelect.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSongRemovedThroughItsMenuLeavesThePlaylistsPage() throws Exception {
        MusicSet road = MusicManager.getInstance().createPlaylist("Road");
        MusicManager.getInstance().addToSet(MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS), road);
        ActivityRelativeAlbum.open(Robolectric.buildActivity(Activity.class).setup().get(), road, true);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityRelativeAlbum page = Robolectric.buildActivity(ActivityRelativeAlbum.class, next).setup().get();
        View songs = page.findViewById(R.id.main_fragment_container);
        Host.waitFor(() -> Host.withText(songs, "Beta") != null);

        // The text view sits inside the row, so the loop climbs through parent views until it
        // finds one that holds the row's menu button.
        View row = Host.withText(songs, "Beta");
        while (row.findViewById(R.id.music_item_menu) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.music_item_menu).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The song menu opens as a dialog, so its Remove entry is looked up in the dialog's own
        // view tree.
        Host.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), page.getString(R.string.remove));
        // Remove opens a second dialog; the test waits until the latest dialog is the one that has
        // an OK button.
        Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok) != null
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        Host.waitFor(() -> Host.withText(songs, "Beta") == null);
        // 3 songs - Beta = 2 left in Road.
        assertEquals(2, MusicManager.getInstance().getMusicList(road).size());
        assertNull(Host.withText(songs, "Beta"));
    }
}

/*
 * Robolectric tests of the playlist picker opened for one song. The first test ticks the existing
 * Road playlist and tries to create a new playlist named Road, which must be refused with a toast.
 * It then creates Gym, which comes back ticked, adds the song and checks that both playlists now
 * hold only Alpha. The second test opens the picker twice and checks that a tick made in the first
 * picker is not carried into the second.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import audio.mp3.free.music.player.R;
import data.MusicManager;
import testing.Host;

/**
 * "Add to playlist" from a song's menu: the playlist picker, with a new playlist made on the spot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityPlaylistSelectTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.writeWav(new File(music, "Alpha.wav"), 2000);
        Host.writeWav(new File(music, "Beta.wav"), 2000);
        Host.scan();
    }

    private static List<String> titles(MusicSet set) {
        List<String> titles = new ArrayList<>();
        for (Music music : MusicManager.getInstance().getMusicList(set)) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    /**
     * Looks up a playlist by exact name and returns null when none matches, which lets
     * assertNotNull test for existence.
     */
    private static MusicSet playlist(String name) {
        for (MusicSet set : MusicManager.getInstance().getPlaylists(false)) {
            if (set.getName().equals(name)) {
                return set;
            }
        }
        return null;
    }

    @Test
    public void theSongGoesToTheChosenAndTheNewPlaylistAndATakenNameIsRefused() throws Exception {
        MusicManager.getInstance().createPlaylist("Road");
        // Alpha is found by title, because its position in the library list is not relied on.
        Music alpha = MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS).stream()
                .filter(m -> m.getTitle().equals("Alpha")).findFirst().get();
        ActivityPlaylistSelect.startWithMusic(Robolectric.buildActivity(Activity.class).setup().get(), alpha);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityPlaylistSelect picker = Robolectric.buildActivity(ActivityPlaylistSelect.class, next).setup().get();
        Host.waitFor(() -> Host.withText(picker.findViewById(R.id.recyclerview), "Road") != null);
        // Adding stays disabled until a playlist is ticked.
        assertFalse(picker.findViewById(R.id.add_to_list).isEnabled());
        Host.tapText(picker.findViewById(R.id.recyclerview), "Road");

        // The "new list" row opens the name dialog, and the dialog shows after the tap.
        Host.tapText(picker.findViewById(R.id.recyclerview), picker.getString(R.string.new_list));
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.new_playlist_edittext);
        name.setText("Road");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // A taken name is refused with a toast, and the dialog stays open so the name can be
        // changed.
        assertEquals(picker.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        name.setText("Gym");
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        // A free name closes the dialog and creates the playlist.
        Host.waitFor(() -> !dialog.isShowing());
        assertNotNull(playlist("Gym"));

        // The new playlist comes back chosen, beside the one ticked before.
        Host.waitFor(() -> Host.withText(picker.findViewById(R.id.recyclerview), "Gym") != null);
        picker.findViewById(R.id.add_to_list).performClick();
        Host.waitFor(picker::isFinishing);
        // Each playlist gets the song exactly once: Road was ticked by hand and Gym was created
        // from the picker.
        assertEquals(List.of("Alpha"), titles(playlist("Road")));
        assertEquals(List.of("Alpha"), titles(playlist("Gym")));
    }

    @Test
    public void aPickerOpenedLaterStartsWithNoPlaylistTicked() throws Exception {
        MusicManager.getInstance().createPlaylist("Road");
        // The first song in the library, whichever it is; this test cares only about the ticks,
        // not the song.
        Music alpha = MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS).get(0);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Two rounds: in the second, the disabled check below shows that the first round's tick
        // was dropped.
        for (int i = 0; i < 2; i++) {
            ActivityPlaylistSelect.startWithMusic(caller, alpha);
            ActivityController<ActivityPlaylistSelect> picker = Robolectric.buildActivity(ActivityPlaylistSelect.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            Host.waitFor(() -> Host.withText(picker.get().findViewById(R.id.recyclerview), "Road") != null);
            assertFalse(picker.get().findViewById(R.id.add_to_list).isEnabled());
            // Ticked, sent to the background and back, then left with the back key.
            Host.tapText(picker.get().findViewById(R.id.recyclerview), "Road");
            // Saving the instance state while in the background is the case under test: a tick
            // kept there must not reach a later picker.
            picker.pause().saveInstanceState(new Bundle()).stop().start().resume();
            picker.get().onBackPressed();
            // The picker is fully destroyed before the next round starts a new one from the same
            // caller.
            picker.pause().stop().destroy();
        }
    }
}

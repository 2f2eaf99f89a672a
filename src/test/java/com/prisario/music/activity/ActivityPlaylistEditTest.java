/*
 * Robolectric test of the batch editor for playlists. The setup creates the playlists Road and Gym
 * next to the built-in favourites. The editor is opened with the list that includes favourites.
 * The test checks that the delete button turns on only once a deletable playlist is chosen. It
 * then confirms the delete and waits until both the stored playlists and the screen drop Road.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import java.util.ArrayList;
import java.util.List;

import audio.mp3.free.music.player.R;
import data.MusicManager;
import testing.Host;

/**
 * Editing the playlists as a batch, from the playlists tab's menu: the chosen ones are deleted,
 * while favourites cannot be.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityPlaylistEditTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        Host.writeWav(new File(Environment.getExternalStorageDirectory(), "Music/Alpha.wav"), 2000);
        Host.scan();
        MusicManager.getInstance().createPlaylist("Road");
        MusicManager.getInstance().createPlaylist("Gym");
    }

    /**
     * With false the favourites are left out: after Road is deleted this returns only Gym.
     */
    private static List<String> playlists() {
        List<String> names = new ArrayList<>();
        for (MusicSet set : MusicManager.getInstance().getPlaylists(false)) {
            names.add(set.getName());
        }
        return names;
    }

    @Test
    public void theChosenPlaylistIsDeletedAndFavouritesAloneCannotBe() throws Exception {
        ActivityPlaylistEdit.open(Robolectric.buildActivity(Activity.class).setup().get(),
                MusicManager.getInstance().getPlaylists(true));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityPlaylistEdit edit = Robolectric.buildActivity(ActivityPlaylistEdit.class, next).setup().get();
        View list = edit.findViewById(R.id.recyclerview);
        Host.waitFor(() -> Host.withText(list, "Gym") != null);
        View delete = edit.findViewById(R.id.main_info_delete);
        // Nothing is chosen yet, so delete starts disabled.
        assertFalse(delete.isEnabled());
        Host.tapText(list, edit.getString(R.string.my_favorite));
        // Choosing only favourites must not enable delete, because favourites cannot be deleted.
        assertFalse(delete.isEnabled());
        Host.tapText(list, "Road");
        assertTrue(delete.isEnabled());

        delete.performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        // The delete finishes after the OK click, so the stored list is polled until one playlist
        // is left.
        Host.waitFor(() -> playlists().size() == 1);
        assertEquals(List.of("Gym"), playlists());
        // The screen refreshes separately from storage, so the Road row is also waited for.
        Host.waitFor(() -> Host.withText(list, "Road") == null);
    }
}

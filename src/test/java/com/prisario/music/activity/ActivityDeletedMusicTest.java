/*
 * Scans two WAV songs, Alpha (2 s) and Beta (3 s), into the library. Alpha is removed through the
 * delete confirm dialog with one click on its files box, which the comment takes to untick it. The
 * test then opens the removed-songs screen from settings, selects everything and restores it.
 * titles() lists a set's song titles in the order MusicManager returns them, and each step waits
 * on it because the library changes after the clicks return.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ConfirmDialog;
import audio.mp3.free.music.player.R;
import data.MusicManager;
import model.MusicListBuilder;
import testing.Host;

/**
 * The removed-songs screen of the settings: songs taken out of the library (a delete that keeps
 * the files), brought back.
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
        Host.scan();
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
        // Index 0 is Alpha, since the library lists Alpha before Beta, as the final assertion also
        // expects.
        Music alpha = MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS).get(0);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // "Delete from device" with "also delete the files" unticked: the song only leaves the library.
        ConfirmDialog.newInstance(ConfirmDialog.TYPE_DELETE_MUSICS, new MusicListBuilder().add(alpha))
                .show(settings.getSupportFragmentManager(), null);
        // Commits the show transaction, so the dialog's view exists when the next line reads it.
        ShadowLooper.idleMainLooper();
        // The confirm dialog is the only fragment on the settings screen, so it is at index 0.
        View dialog = settings.getSupportFragmentManager().getFragments().get(0).getView();
        dialog.findViewById(R.id.confirm_delete_files).performClick();
        dialog.findViewById(R.id.dialog_button_ok).performClick();
        Host.waitFor(() -> titles(MusicSet.ALL_SONGS).equals(List.of("Beta")));
        // The file is still on disk, so the delete only took the song out of the library.
        assertTrue(new File(alpha.getPath()).exists());

        settings.findViewById(R.id.setting_deleted_songs).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        ActivityDeletedMusic removed = Robolectric.buildActivity(ActivityDeletedMusic.class, next).setup().get();
        Host.waitFor(() -> Host.withText(removed.findViewById(R.id.recyclerview), "Alpha") != null);
        // Beta was never removed, so it must not appear on this screen.
        assertEquals(null, Host.withText(removed.findViewById(R.id.recyclerview), "Beta"));
        removed.findViewById(R.id.layout_select_all).performClick();
        removed.findViewById(R.id.restore_deleted_music).performClick();

        Host.waitFor(() -> titles(MusicSet.ALL_SONGS).size() == 2);
        assertEquals(List.of("Alpha", "Beta"), titles(MusicSet.ALL_SONGS));
        // Once restored, Alpha leaves the removed-songs list as well as returning to the library.
        Host.waitFor(() -> Host.withText(removed.findViewById(R.id.recyclerview), "Alpha") == null);
        assertEquals(List.of(), titles(MusicSet.REMOVED));
    }
}

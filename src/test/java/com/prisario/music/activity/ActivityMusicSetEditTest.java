/*
 * Robolectric tests of the batch editor for folders. The setup scans four songs spread over three
 * folders: Rock holds two, while Jazz and Folk hold one each. openOnRock launches the editor the
 * way a long press on Rock does, passing the whole folder list and Rock as the pressed folder. It
 * returns once the list shows. One test ticks Jazz as well and queues the chosen folders. The
 * other deletes the chosen Rock folder together with its files.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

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

import app.dialog.ConfirmDialog;
import audio.mp3.free.music.player.R;
import data.MusicManager;
import player.PlayerManager;
import testing.Host;

/**
 * Editing folders as a batch, as a long press on a folder of the folders tab opens it: the
 * pressed folder comes chosen, another is ticked, and their songs are queued; a chosen folder
 * deleted with its files leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityMusicSetEditTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.writeWav(new File(music, "Rock/Alpha.wav"), 2000);
        Host.writeWav(new File(music, "Rock/Beta.wav"), 2000);
        Host.writeWav(new File(music, "Jazz/Cyan.wav"), 2000);
        Host.writeWav(new File(music, "Folk/Dune.wav"), 2000);
        Host.scan();
    }

    /** The screen as a long press on the Rock folder opens it, once its list shows. */
    private static ActivityMusicSetEdit openOnRock() throws Exception {
        // Rock is picked by a path suffix and not by list position, because the order of the
        // folder list is not relied on; get() throws if no folder matches.
        List<MusicSet> folders = MusicManager.getInstance().getMusicSets(MusicSet.FOLDER);
        MusicSet rock = folders.stream().filter(f -> f.getPath().endsWith("Rock")).findFirst().get();
        ActivityMusicSetEdit.launch(Robolectric.buildActivity(Activity.class).setup().get(), MusicSet.FOLDER, folders, rock, 0);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityMusicSetEdit edit = Robolectric.buildActivity(ActivityMusicSetEdit.class, next).setup().get();
        // Jazz is a folder other than the pressed one, so seeing it shows that the whole list has
        // loaded.
        Host.waitFor(() -> Host.withText(edit.findViewById(R.id.recyclerview), "Jazz") != null);
        return edit;
    }

    @Test
    public void theChosenFoldersSongsAreQueued() throws Exception {
        ActivityMusicSetEdit edit = openOnRock();
        // Rock is chosen already, so this tap makes Jazz a second chosen folder.
        Host.tapText(edit.findViewById(R.id.recyclerview), "Jazz");
        edit.findViewById(R.id.main_info_enqueue).performClick();

        // 3 = Alpha and Beta from Rock plus Cyan from Jazz; Dune in the unticked Folk folder must
        // stay out.
        Host.waitFor(() -> PlayerManager.getInstance().getPlayQueue(false).size() == 3);
        List<String> queued = new ArrayList<>();
        for (Music music : PlayerManager.getInstance().getPlayQueue(false)) {
            queued.add(music.getTitle());
        }
        // The titles are sorted before comparing because the order within the queue is not what is
        // being tested.
        Collections.sort(queued);
        assertEquals(List.of("Alpha", "Beta", "Cyan"), queued);
    }

    @Test
    public void aChosenFolderDeletedWithItsFilesLeavesTheList() throws Exception {
        ActivityMusicSetEdit edit = openOnRock();
        edit.findViewById(R.id.main_info_delete).performClick();
        // The confirm dialog is added through the fragment manager after the click, so the test
        // polls for it.
        Host.waitFor(() -> edit.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ConfirmDialog));
        DialogFragment confirm = (DialogFragment) edit.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConfirmDialog).findFirst().get();
        ((CheckBox) confirm.requireView().findViewById(R.id.confirm_delete_files)).setChecked(true);
        // The box is ticked before OK so that the delete also removes the files.
        confirm.requireView().findViewById(R.id.dialog_button_ok).performClick();
        Host.waitFor(() -> Host.withText(edit.findViewById(R.id.recyclerview), "Rock") == null);
        // Jazz was not chosen, so it must survive the delete of Rock.
        assertNotNull(Host.withText(edit.findViewById(R.id.recyclerview), "Jazz"));
    }
}

/*
 * Builds a library of two 2-second WAV songs scanned from the device's Music folder and a playlist
 * "Road" that holds all of them. The playlist page is opened the way ActivityRelativeAlbum.open
 * does, by taking the intent that call started from a bare activity. openMenu waits out the tap
 * debounce, taps the toolbar's more button and returns the newest popup's content, so each choice
 * is made on a freshly opened menu. The test queues the playlist's songs, deletes the playlist
 * through its confirm dialog, and checks that the page finishes and no playlist is left.
 */
package app.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;

import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import audio.mp3.free.music.player.R;
import data.MusicManager;
import player.PlayerManager;
import testing.Host;

/**
 * The menu of a playlist's own page (its toolbar's "more"): queue its songs, delete it, which
 * closes the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MusicSetMenuPopupTest {

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.writeWav(new File(music, "Alpha.wav"), 2000);
        Host.writeWav(new File(music, "Beta.wav"), 2000);
        // The scan runs after both files exist, so the library holds Alpha and Beta when the test
        // starts.
        Host.scan();
    }

    private static View openMenu(ActivityRelativeAlbum page) {
        // A user's pause: the tap debounce refuses taps that follow each other too quickly.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        page.findViewById(R.id.menu_more).performClick();
        // Takes the newest popup the application recorded; the assertion fails early if the tap
        // opened nothing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void itsSongsAreQueuedAndDeletingThePlaylistClosesItsPage() throws Exception {
        MusicSet road = MusicManager.getInstance().createPlaylist("Road");
        // Puts every library song into Road, so queuing it later adds 2 songs.
        MusicManager.getInstance().addToSet(MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS), road);
        ActivityRelativeAlbum.open(Robolectric.buildActivity(Activity.class).setup().get(), road, true);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityRelativeAlbum page = Robolectric.buildActivity(ActivityRelativeAlbum.class, next).setup().get();
        // Waits for Beta to be listed, so the page has its songs loaded before the menu acts on
        // them.
        Host.waitFor(() -> Host.withText(page.findViewById(R.id.main_fragment_container), "Beta") != null);

        Host.tapText(openMenu(page), page.getString(R.string.add_to_queue));
        Host.waitFor(() -> PlayerManager.getInstance().getPlayQueue(false).size() == 2);

        Host.tapText(openMenu(page), page.getString(R.string.delete_playlist));
        // Deleting first asks for confirmation, so the test waits until that dialog is actually
        // showing.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_button_ok).performClick();
        Host.waitFor(page::isFinishing);
        // With Road gone the playlist count drops from 1 to 0.
        assertEquals(0, MusicManager.getInstance().getPlaylists(false).size());
    }
}

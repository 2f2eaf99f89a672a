/*
 * Drives a playlist's menu from the playlists tab: play, rename through a text dialog, and delete
 * through a confirm. setUp scans two wavs, creates Road holding the second song and an empty Gym,
 * and waits for Road to show. openMenu lets a simulated second pass before each tap, finds the row
 * and returns the sheet. confirm fills in and accepts whichever dialog ShadowDialog saw last.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.config.MusicPreferences;
import app.fragment.MainTabsFragment;
import audio.mp3.free.music.player.R;
import data.MusicManager;
import player.PlayerManager;
import testing.Host;

/**
 * A playlist's menu, opened from its row in the playlists tab: play, rename, delete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MusicSetMenuDialogTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.writeWav(new File(music, "Blue.wav"), 3000);
        Host.writeWav(new File(music, "Cyan.wav"), 5000);
        // Tab id 0 is set before launch; playlistsTab returns whatever tab is current, so the
        // tests rely on this being the playlists tab.
        MusicPreferences.getInstance().setTabId(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both wavs must be in ALL_SONGS before subList(1, 2) can pick the second one.
        Host.waitFor(() -> MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS).size() == 2);
        MusicSet road = MusicManager.getInstance().createPlaylist("Road");
        // subList(1, 2) is the single song at index 1; the play step expects Cyan, so that index
        // must hold Cyan.
        MusicManager.getInstance().addToSet(MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS).subList(1, 2), road);
        MusicManager.getInstance().createPlaylist("Gym");
        // The playlists were changed directly through MusicManager rather than the UI; the wait
        // below expects Road to show in the tab after this call.
        PlayerManager.getInstance().notifyDataChanged();
        Host.waitFor(() -> Host.withText(playlistsTab(), "Road") != null);
    }

    private View playlistsTab() {
        MainTabsFragment tabs = (MainTabsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_container);
        return tabs.getCurrentFragment().getView();
    }

    /** Taps the menu button on the playlist's row and returns the menu's window. */
    private View openMenu(String name) throws InterruptedException {
        // A user's pause: the tap debounce refuses taps that follow each other too quickly.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View row = Host.withText(playlistsTab(), name);
        // Climbs from the name's text view to the ancestor whose subtree holds the menu button,
        // which is that playlist's row.
        while (row.findViewById(R.id.music_item_menu) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.music_item_menu).performClick();
        Host.waitFor(() -> menu() != null);
        return menu().getDialog().getWindow().getDecorView();
    }

    /**
     * Only a showing MusicSetMenuDialog counts, so a dismissed one left in the fragment manager is
     * ignored.
     */
    private DialogFragment menu() {
        return (DialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MusicSetMenuDialog && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()).findFirst().orElse(null);
    }

    /**
     * Names in the order getPlaylists(false) returns, which the list equality checks rely on.
     */
    private static List<String> playlists() {
        List<String> names = new ArrayList<>();
        for (MusicSet set : MusicManager.getInstance().getPlaylists(false)) {
            names.add(set.getName());
        }
        return names;
    }

    /** Waits for the latest dialog to show, then taps its OK button after setting its text. */
    private static void confirm(String text) throws InterruptedException {
        // The dialog opened by a menu item may show only later, and the isShowing check skips an
        // earlier dialog that has closed.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null leaves the text field alone, as for the delete confirmation, which has no name to
        // enter.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.new_playlist_edittext)).setText(text);
        }
        dialog.findViewById(R.id.dialog_button_ok).performClick();
    }

    @Test
    public void playRenameAndDeleteAPlaylist() throws Exception {
        Host.tapText(openMenu("Road"), activity.getString(R.string.operation_play_2));
        Host.waitFor(() -> PlayerManager.getInstance().isPlaying());
        // Road holds only Cyan, so playing it starts Cyan.
        assertEquals("Cyan", PlayerManager.getInstance().getCurrentMusic().getTitle());

        Host.tapText(openMenu("Road"), activity.getString(R.string.rename_playlist));
        confirm("Trip");
        Host.waitFor(() -> Host.withText(playlistsTab(), "Trip") != null);
        // The renamed Trip keeps Road's place ahead of Gym.
        assertEquals(List.of("Trip", "Gym"), playlists());

        Host.tapText(openMenu("Gym"), activity.getString(R.string.delete_playlist));
        confirm(null);
        Host.waitFor(() -> Host.withText(playlistsTab(), "Gym") == null);
        assertEquals(List.of("Trip"), playlists());
    }
}

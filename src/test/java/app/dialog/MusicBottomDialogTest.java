/*
 * Opens a song's bottom menu from its row in MainActivity's songs tab and checks each action: play
 * next and favourite, set as ringtone behind the system's write settings access, and details
 * leading to the tag editor. setUp writes three wavs named Blue, amber and Cyan and lets the tests
 * start once Cyan shows in the tab. openMenu walks from a title to its row's menu button and
 * returns the sheet once menu() sees a showing MusicBottomDialog. menu() returning null is also
 * how the tests see that a menu has closed.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.fragment.MainTabsFragment;
import audio.mp3.free.music.player.R;
import data.MusicManager;
import player.PlayerManager;
import testing.Host;

/**
 * A song's menu, opened from its row in the songs tab: play next, favourite, details and tag
 * editing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class MusicBottomDialogTest {

    /**
     * Built fresh in each setUp; songsTab and menu() both read through its fragment manager.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        Host.writeWav(new File(music, "Blue.wav"), 3000);
        Host.writeWav(new File(music, "amber.wav"), 4000);
        Host.writeWav(new File(music, "Cyan.wav"), 5000);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.waitFor(() -> Host.withText(songsTab(), "Cyan") != null);
    }

    /**
     * Looked up on each call, so every step searches the view the current tab shows at that
     * moment.
     */
    private View songsTab() {
        MainTabsFragment tabs = (MainTabsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_container);
        return tabs.getCurrentFragment().getView();
    }

    /** Taps the menu button on the song's row and returns the menu's window. */
    private View openMenu(String title) throws InterruptedException {
        // withText finds the title's text view, and the loop climbs its parents until a view's
        // subtree holds a menu button, which is that song's own row.
        View row = Host.withText(songsTab(), title);
        while (row.findViewById(R.id.music_item_menu) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.music_item_menu).performClick();
        Host.waitFor(() -> menu() != null);
        return menu().getDialog().getWindow().getDecorView();
    }

    /**
     * Filters on a non-null, showing dialog, so a dismissed MusicBottomDialog still held by the
     * fragment manager counts as no menu.
     */
    private DialogFragment menu() {
        return (DialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MusicBottomDialog && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()).findFirst().orElse(null);
    }

    /**
     * Titles in the order getMusicList returns them, so an equality check on the result also
     * checks order.
     */
    private static List<String> titles(int setId) {
        List<String> titles = new ArrayList<>();
        for (Music music : MusicManager.getInstance().getMusicList(setId)) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    @Test
    public void playNextAndFavouriteActOnTheSong() throws Exception {
        // Playing amber first gives play next a current song to follow.
        Host.tapText(songsTab(), "amber");
        Host.waitFor(() -> PlayerManager.getInstance().isPlaying());

        View sheet = openMenu("Cyan");
        sheet.findViewById(R.id.bottom_music_favorite).performClick();
        // The same sheet is used for play next afterwards, so the test expects favourite to leave
        // the menu open.
        Host.waitFor(() -> titles(MusicSet.FAVORITE).contains("Cyan"));
        Host.tapText(sheet, activity.getString(R.string.play_next));
        Host.waitFor(() -> menu() == null);
        List<Music> queue = PlayerManager.getInstance().getPlayQueue(false);
        // Positions are taken relative to the playing song's index in the queue, so the check
        // holds wherever amber sits.
        int playing = queue.indexOf(PlayerManager.getInstance().getCurrentMusic());
        assertEquals("amber", queue.get(playing).getTitle());
        assertEquals("Cyan", queue.get(playing + 1).getTitle());
    }

    @Test
    public void setAsRingtoneAsksForWriteAccessAndSetsTheSongOnceGranted() throws Exception {
        // Access is denied first, so the ringtone action must ask through ConfirmDialog before
        // anything is set.
        writeSettings(AppOpsManager.MODE_ERRORED);
        Host.tapText(openMenu("Blue"), activity.getString(R.string.dlg_ringtone));
        Host.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ConfirmDialog));
        ConfirmDialog confirm = (ConfirmDialog) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConfirmDialog).findFirst().get();
        confirm.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        // OK on the confirm is expected to start the system's manage write settings screen for a
        // result.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());

        // The user grants the access in the system's screen and comes back.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // The result code is RESULT_CANCELED, yet the ringtone is expected to be set, so the
        // outcome must follow the granted access, not the code returned.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        Music blue = MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS).stream()
                .filter(m -> "Blue".equals(m.getTitle())).findFirst().get();
        // The expected URI is the song's id appended to the external audio content URI, compared
        // with the default ringtone the system reports.
        Host.waitFor(() -> Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(blue.getId()))
                .equals(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE)));
    }

    /** The system's "modify system settings" access for the app, as the user sets it. */
    private void writeSettings(int mode) {
        // Sets OP_WRITE_SETTINGS for this app's uid and package on the AppOpsManager shadow;
        // MODE_ERRORED denies the access and MODE_ALLOWED grants it.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void detailsShowTheFileAndTheirEditSavesNewTags() throws Exception {
        Host.tapText(openMenu("Blue"), activity.getString(R.string.details));
        Host.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MusicDetailDialog));
        DialogFragment details = (DialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MusicDetailDialog).findFirst().get();
        View detailView = details.getDialog().getWindow().getDecorView();
        TextView path = detailView.findViewById(R.id.tv_music_detail_path);
        // The path is matched by its end, below the external storage root the file was written
        // under.
        assertTrue(path.getText().toString().endsWith("Music/Blue.wav"));

        detailView.findViewById(R.id.dialog_button_edit).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityEditTags.class.getName(), next.getComponent().getClassName());
        // The intent captured from the details edit button builds the editor with the same extras.
        ActivityEditTags editor = Robolectric.buildActivity(ActivityEditTags.class, next).setup().get();
        ((EditText) editor.findViewById(R.id.edit_tags_title)).setText("Navy");
        ((EditText) editor.findViewById(R.id.edit_tags_artist)).setText("Band");
        editor.findViewById(R.id.edit_tags_save).performClick();
        // Saving must finish the editor, and the songs tab must then list Navy, both before the
        // restart.
        Host.waitFor(editor::isFinishing);
        Host.waitFor(() -> Host.withText(songsTab(), "Navy") != null);

        // The new tags outlive a restart and the next scan.
        Host.newProcess();
        Host.scan();
        // Blue is now Navy; this order holds only if titles compare without case, since by
        // character code a lowercase a sorts after C and N.
        assertEquals(List.of("amber", "Cyan", "Navy"), titles(MusicSet.ALL_SONGS));
        Music navy = MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS).get(2);
        assertEquals("Band", navy.getArtist());
        // The path is still set after the rescan, so the edited entry stays tied to its file.
        assertNotNull(navy.getPath());
    }
}

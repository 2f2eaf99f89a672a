/*
 * Drives the lyric list's file dialog and the play screen's lyric settings through real taps on
 * Robolectric activities. After each step it checks the files on disk, LyricRecordStore, the
 * current song and the stored preferences. setUp builds the fixture both tests share: a wav at
 * Music/My Song.wav and a one-line lrc at Lyrics/my song.lrc. The song is inserted with id 1,
 * started, and given that lrc as its lyric. The helpers shown, firstRow and editIn find a
 * committed dialog fragment, a laid-out list row and a dialog's text field, idling the main looper
 * first where pending work has to land.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityLyricList;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.lrc.view.LyricView;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import app.config.MusicPreferences;
import app.data.LyricRecordStore;
import app.fragment.MusicPlayFragment;
import audio.mp3.free.music.player.R;
import data.MusicManager;
import lyric.MusicLyricUpdater;
import player.PlayerManager;
import testing.Host;

/**
 * The lyric dialogs as a user reaches them: a long press on a row of the lyric list renames or
 * deletes that file; the play screen's lyric settings store a change and apply it to its lyric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class LyricDialogsTest {

    /**
     * The song's wav; its absolute path is the key LyricRecordStore is queried by in the rename
     * and delete checks.
     */
    private File song;
    /**
     * The lyric file under its first name; the rename step expects it gone afterwards.
     */
    private File lrc;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        File root = Environment.getExternalStorageDirectory();
        song = Host.writeWav(new File(root, "Music/My Song.wav"), 30000);
        lrc = new File(root, "Lyrics/my song.lrc");
        lrc.getParentFile().mkdirs();
        // One lrc file in Lyrics is what the list test's wait for a single row expects.
        Files.write(lrc.toPath(), "[00:01.00]Hello\n".getBytes(StandardCharsets.UTF_8));
        Music music = new Music();
        music.setId(1);
        music.setTitle("My Song");
        music.setPath(song.getAbsolutePath());
        MusicManager.getInstance().insertMusic(music);
        // Playing comes first because the lyric update is handed getCurrentMusic(), which is this
        // song only once playMusic has run; the tests later read the lyric path back from the same
        // current song.
        PlayerManager.getInstance().playMusic(Collections.singletonList(music), music, PlayerManager.PLAY_FROM_START);
        MusicLyricUpdater.update(PlayerManager.getInstance().getCurrentMusic(), lrc.getAbsolutePath());
    }


    /**
     * Idles the main looper so the fragment transaction started by the preceding click is
     * committed, then returns the first fragment of the given type; the AssertionError names the
     * missing type instead of leaving a later NullPointerException.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * A RecyclerView has no child views until it is measured and laid out, so an exact 1000 by
     * 3000 pixel pass makes the first adapter item a child and getChildAt(0) its row. It is called
     * again before the delete step because the list has changed since the rename.
     */
    private static View firstRow(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(0);
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none; the rename field is reached through the dialog's decor view, not by id.
     */
    private static EditText editIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aLyricFileRenamedAndThenDeletedInTheLyricListTakesTheSongsChoiceAlong() throws Exception {
        // The start call is expected to launch an activity from the application context; the
        // shadow hands back that intent, which then builds the real ActivityLyricList with the
        // song's extras.
        ActivityLyricList.start(RuntimeEnvironment.getApplication(), PlayerManager.getInstance().getCurrentMusic());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityLyricList list = Robolectric.buildActivity(ActivityLyricList.class, started).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // The rows load after setup, so the test waits; one row matches the single lrc file.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);

        firstRow(rows).performLongClick();
        // The long press shows LyricFileDialog, and its rename button opens a second dialog, found
        // through ShadowDialog once the looper has run.
        shown(list, LyricFileDialog.class).getDialog().findViewById(R.id.lyric_rename).performClick();
        ShadowLooper.idleMainLooper();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = editIn(rename.getWindow().getDecorView());
        // The field starts with the file name without its .lrc extension.
        assertEquals("my song", name.getText().toString());
        name.setText("my song (old)");
        rename.findViewById(R.id.dialog_button_ok).performClick();
        File renamed = new File(lrc.getParentFile(), "my song (old).lrc");
        // The wait ends once the playing song points at the renamed file; the asserts then check
        // that the file moved and that the record kept under the song's path follows it.
        waitFor(() -> renamed.getAbsolutePath().equals(PlayerManager.getInstance().getCurrentMusic().getLyricPath()));
        assertTrue(renamed.exists());
        assertFalse(lrc.exists());
        assertEquals(renamed.getAbsolutePath(), LyricRecordStore.getLyricPath(song.getAbsolutePath()));

        firstRow(rows).performLongClick();
        shown(list, LyricFileDialog.class).getDialog().findViewById(R.id.lyric_delete).performClick();
        ShadowLooper.idleMainLooper();
        // The delete confirmation is the latest dialog; pressing its OK removes the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        // After the delete the list is empty, and both the stored record and the song's lyric path
        // are expected to be null.
        waitFor(() -> rows.getAdapter().getItemCount() == 0);
        assertFalse(renamed.exists());
        assertNull(LyricRecordStore.getLyricPath(song.getAbsolutePath()));
        assertNull(PlayerManager.getInstance().getCurrentMusic().getLyricPath());
    }

    @Test
    public void aLyricSettingChangedOnThePlayScreenIsStoredAndAppliedToItsLyric() throws Exception {
        // setup() takes the activity through create, start and resume, so MusicPlayFragment is
        // attached, found by its simple class name tag, and has a view.
        MusicPlayActivity playScreen = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        View page = playScreen.getSupportFragmentManager()
                .findFragmentByTag(MusicPlayFragment.class.getSimpleName()).getView();
        LyricView lyric = page.findViewById(R.id.lyric_flipper).findViewById(R.id.music_play_lrc);
        // 1 is the align value before any change; the first align button is expected to set 0.
        assertEquals(1, lyric.getTextAlign());
        page.findViewById(R.id.music_play_album).performClick(); // opens the lyric panel
        page.findViewById(R.id.music_lyric_setting).performClick();
        View dialog = shown(playScreen, LyricSettingDialog.class).getDialog().getWindow().getDecorView();

        // The first align button: lines start at the left.
        ((ViewGroup) dialog.findViewById(R.id.lyric_align_layout)).findViewWithTag("alignButton").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, lyric.getTextAlign());
        // Sizes 14..22 sp lie on the bar's 0..8; a plus step from the default 16 gives 17.
        dialog.findViewById(R.id.lyric_size_plus).performClick();
        // The lyric's timing, one step earlier, is kept with the song.
        dialog.findViewById(R.id.lyric_adjust_settings).performClick();
        shown(playScreen, LyricAdjustDialog.class).getDialog().findViewById(R.id.lyric_adjust_plus).performClick();
        waitFor(() -> MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS).get(0).getTimeOffset() == 500);

        Host.newProcess();
        // Read after Host.newProcess, so these values must come from storage; the default 1 passed
        // to getInt makes a missing key fail the check against 0.
        assertEquals(0, MusicPreferences.getInstance().getInt("lyric_align", 1));
        assertEquals(17, MusicPreferences.getInstance().getLyricTextSize());
        // 500 is the offset the wait above already saw, now read back after the restart.
        assertEquals(500, MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS).get(0).getTimeOffset());
    }
}

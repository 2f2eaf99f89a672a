/*
 * Opens the editor the way ActivityAudioEditor.start does, by taking the intent it starts from a
 * plain caller activity, on a 5-second WAV written to the Music folder and added to the library.
 * savePart types the end time, then the start time, confirms each with Done, and fires the
 * toolbar's save action; the tests then read the save dialog or error dialog that follows. One
 * test checks that a part saved under a new name becomes a file of the right length, a library
 * song and a row on the main screen. Another draws the editor's wave into a bitmap. The last
 * checks that a FLAC song and an empty part are refused.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testing.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.scan.MusicScanner;
import com.prisario.music.model.soundclip.TimeEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import audio.mp3.free.music.player.R;
import data.MusicManager;
import host.AudioFileInfo;
import testing.Host;

/**
 * The audio editor as a song's menu opens it (ActivityAudioEditor.start), over a WAV song of the
 * library in the device's Music folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityAudioEditorTest {

    private File music;
    /** The song menu's screen, which opens the editor. */
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        // A bare activity, so its shadow records the intent start() launches without any real
        // screen behind it.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the editor on a 5 s WAV song "Long" of the library and waits for its wave. */
    private ActivityAudioEditor openLongSong() throws Exception {
        Music song = new Music();
        song.setTitle("Long");
        // The 5000 passed to writeWav is the song's length in milliseconds, which the 2000 ms
        // check below relies on.
        song.setPath(Host.writeWav(new File(music, "Long.wav"), 5000).getAbsolutePath());
        MusicManager.getInstance().insertMusic(song);
        ActivityAudioEditor.start(caller, song);
        ActivityAudioEditor editor = Robolectric.buildActivity(ActivityAudioEditor.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The play button is taken as enabled once the wave has loaded, so the editor is ready for
        // input.
        waitFor(() -> editor.findViewById(R.id.audio_editor_play).isEnabled());
        return editor;
    }

    /** Marks the part from {@code start} to {@code end} as typed into the time fields, then saves. */
    private static void savePart(ActivityAudioEditor editor, String start, String end) {
        typeTime(editor.findViewById(R.id.audio_editor_end_time), end);
        typeTime(editor.findViewById(R.id.audio_editor_start_time), start);
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
    }

    /** Types a time into a time field and confirms it with the keyboard's Done. */
    private static void typeTime(TimeEditText field, String text) {
        // Focus comes first so the field being edited is the one that receives the Done action.
        field.requestFocus();
        field.setText(text);
        // Calls the field's editor action directly with Done, as the keyboard's Done key would.
        field.onEditorAction(field, EditorInfo.IME_ACTION_DONE, null);
    }

    @Test
    public void aPartSavedUnderANameIsANewSongOfThatLengthInTheLibrary() throws Exception {
        // The main screen stays open behind the editor, its songs tab listing the library.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the main screen's scan to finish before the new song is added, so a running
        // scan does not overlap the song being added.
        waitFor(() -> !MusicScanner.getInstance().isScanning());
        ActivityAudioEditor editor = openLongSong();
        // From second 1 to second 3 is 3 − 1 = 2 s, which the length check below expects as 2000
        // ms.
        savePart(editor, "1", "3");
        Dialog save = ShadowDialog.getLatestDialog();
        // The name box is the first child of the dialog's custom container; it is prefilled with
        // the song's title plus "_clip".
        EditText name = (EditText) ((ViewGroup) save.findViewById(R.id.dialog_custom_container)).getChildAt(0);
        assertEquals("Long_clip", name.getText().toString());
        name.setText("Part");
        save.findViewById(R.id.dialog_button_ok).performClick();
        waitFor(editor::isFinishing);

        File clip = new File(music, "Part.wav");
        // Allows 30 ms either side, so a file measured anywhere from 1970 to 2030 ms passes.
        assertEquals(2000, AudioFileInfo.read(clip).getDuration(), 30d);
        int id = MusicManager.getInstance().findMusicId(clip.getPath());
        assertTrue(id > 0);
        boolean listed = false;
        for (Music item : MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS)) {
            // |= keeps listed true once any row with this id is titled "Part".
            listed |= item.getId() == id && item.getTitle().equals("Part");
        }
        assertTrue(listed);
        waitFor(() -> Host.withText(main.findViewById(R.id.main_fragment_container), "Part") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSilentSongShowsAFlatWave() throws Exception {
        View wave = openLongSong().findViewById(R.id.audio_editor_wave);
        // NATIVE graphics mode makes this draw real pixels, so the column scan below sees the
        // actual wave.
        Bitmap shot = Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(shot));
        // The wave's lines are light on the dark band; the middle column crosses one line.
        int lit = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            // Counts the pixels in the middle column whose red channel is above 200; the expected
            // result is 1 or 2, a thin horizontal line.
            lit += Color.red(shot.getPixel(shot.getWidth() / 2, y)) > 200 ? 1 : 0;
        }
        assertTrue("line height " + lit, lit > 0 && lit <= 2);
    }

    @Test
    public void aFormatItCannotCutDoesNotOpenAndAnEmptyPartIsNotSaved() throws Exception {
        Music flac = new Music();
        flac.setTitle("Lossless");
        flac.setPath(new File(music, "Lossless.flac").getAbsolutePath());
        ActivityAudioEditor.start(caller, flac);
        // A null next intent means start() opened nothing for the FLAC song.
        assertNull(shadowOf(caller).getNextStartedActivity());
        assertEquals("The flac format is not supported", ShadowToast.getTextOfLatestToast());

        // A part from 2 to 2 has zero length, and saving it shows the cannot-cut message instead
        // of the name dialog.
        savePart(openLongSong(), "2", "2");
        assertEquals("This song cannot be cut", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_message)).getText().toString());
    }
}

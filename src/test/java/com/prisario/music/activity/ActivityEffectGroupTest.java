/*
 * Checks that the effect group screen, built over a playing song, ties its preset rows to the
 * equalizer recorded by the DeviceEqualizer shadow. The test inserts one song, plays it from the
 * start, builds the activity, and checks that the switch row starts unselected. Tapping the
 * Classical row must enable the equalizer, set its first band to Classical's level and select both
 * the row and the switch. Tapping the switch then disables the equalizer and deselects the row.
 * row idles the main looper before each lookup, so rebound rows are the ones read.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;

import audio.mp3.free.music.player.R;
import data.MusicManager;
import player.PlayerManager;
import testing.DeviceEqualizer;
import testing.Host;

/**
 * The sound effect screen as the play screen opens it (ActivityEffectGroup.start), over a
 * playing song.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceEqualizer.class, qualifiers = "w411dp-h891dp-xhdpi")
public class ActivityEffectGroupTest {

    /** Adapter position of the "Classical" preset: after the volume, switch and toggle rows. */
    private static final int CLASSICAL_ROW = 4;
    /** Classical's curve read at 60 Hz, the device equalizer's first band: about +3 dB. */
    private static final int CLASSICAL_AT_60_HZ = 305;
    /**
     * Adapter position of the row holding the effects on/off switch.
     */
    private static final int SWITCH_ROW = 1;

    @Test
    public void tappingAPresetTurnsTheEffectsOnWithItAndTheSwitchTurnsThemOff() throws Exception {
        Host.newProcess();
        Host.installMedia();
        Music song = new Music();
        song.setId(1);
        song.setTitle("Song");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.wav");
        song.setPath(Host.writeWav(file, 30000).getAbsolutePath());
        // A single song is built by hand and inserted directly rather than found by a scan. Its
        // path points to a WAV written into the app's files folder.
        MusicManager.getInstance().insertMusic(song);
        // The song plays before the screen is built, so the effects act on a live player from the
        // start.
        PlayerManager.getInstance().playMusic(Collections.singletonList(song), song,
                PlayerManager.PLAY_FROM_START);

        ActivityEffectGroup activity = Robolectric.buildActivity(ActivityEffectGroup.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.effect_group_recycle_view);
        assertFalse(row(list, SWITCH_ROW).findViewById(R.id.effect_group_switch).isSelected());

        View classical = row(list, CLASSICAL_ROW);
        assertEquals("Classical", ((TextView) classical.findViewById(R.id.effect_group_name)).getText().toString());
        // A tap on the preset alone, with the switch still off, has to turn the effects on.
        classical.performClick();

        assertTrue(DeviceEqualizer.playing().getEnabled());
        assertEquals(CLASSICAL_AT_60_HZ, DeviceEqualizer.playing().getBandLevel((short) 0));
        assertTrue(row(list, CLASSICAL_ROW).findViewById(R.id.effect_group_name).isSelected());
        View effectsSwitch = row(list, SWITCH_ROW).findViewById(R.id.effect_group_switch);
        assertTrue(effectsSwitch.isSelected());

        // Turning the effects off must also clear the preset row's selection, not only disable the
        // equalizer.
        effectsSwitch.performClick();
        assertFalse(DeviceEqualizer.playing().getEnabled());
        assertFalse(row(list, CLASSICAL_ROW).findViewById(R.id.effect_group_name).isSelected());
    }

    /** The shown row at an adapter position, once the list has laid out its changes. */
    private static View row(RecyclerView list, int position) {
        // Runs pending main-thread work, including the list's layout, so a holder exists at that
        // position. findViewHolderForAdapterPosition returns null for a position not laid out, and
        // the next line would then throw.
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}

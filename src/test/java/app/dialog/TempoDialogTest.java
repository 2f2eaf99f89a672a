/*
 * Plays one 30-second WAV song and opens the play screen's speed dialog. The test drags the
 * dialog's seek bar to its end, presses OK, and reads the speed from the player manager's private
 * "player" field. For this class DevicePlaybackParams stands in for Robolectric's MediaPlayer
 * shadow, so the params the app sets are the params read back. A second simulated start plays the
 * same song without opening the dialog, which checks that the chosen speed is stored and applied
 * again.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

import app.fragment.MusicPlayFragment;
import audio.mp3.free.music.player.R;
import data.MusicManager;
import player.PlayerManager;
import testing.Host;

/**
 * The play speed dialog as the play screen opens it (its tempo button), over a playing song.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TempoDialogTest.DevicePlaybackParams.class)
public class TempoDialogTest {

    /**
     * The device's MediaPlayer keeps the playback params it is given; Robolectric's shadow drops
     * them (they are native), so they are kept here as the device would.
     */
    @Implements(MediaPlayer.class)
    public static class DevicePlaybackParams extends ShadowMediaPlayer {
        /**
         * Starts at speed 1 and pitch 1, so a read before any set reports normal playback.
         */
        private PlaybackParams params = new PlaybackParams().setSpeed(1f).setPitch(1f);

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Keeps the very object passed in, which the following getPlaybackParams returns.
            this.params = params;
        }

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }
    }

    private static float playingSpeed() {
        // Reads the private field named "player" by reflection, so this helper breaks if that
        // field is renamed or retyped.
        MediaPlayer player = ReflectionHelpers.getField(PlayerManager.getInstance(), "player");
        return player.getPlaybackParams().getSpeed();
    }

    private static void play(Music song) {
        PlayerManager.getInstance().playMusic(Collections.singletonList(song), song,
                PlayerManager.PLAY_FROM_START);
    }

    @Test
    public void fullSpeedPlaysTheSongTwiceAsFastAndIsKeptForTheNextStart() throws Exception {
        Host.newProcess();
        Host.installMedia();
        Music song = new Music();
        song.setId(1);
        song.setTitle("Song");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.wav");
        song.setPath(Host.writeWav(file, 30000).getAbsolutePath());
        MusicManager.getInstance().insertMusic(song);
        play(song);

        MusicPlayActivity activity = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
        activity.findViewById(R.id.music_play_tempo).performClick();
        ShadowLooper.idleMainLooper();
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag(MusicPlayFragment.class.getSimpleName());
        // The play page is found by its class's simple name as tag, and the dialog is taken as the
        // page's first child fragment.
        TempoDialog dialog = (TempoDialog) page.getChildFragmentManager().getFragments().get(0);
        SeekBar speed = dialog.getView().findViewById(R.id.tempo_speed_seek);
        assertEquals("1.00x", ((TextView) dialog.getView().findViewById(R.id.tempo_speed_text)).getText().toString());

        // The seek bar's maximum maps to 2.00x, twice the 1.00x shown on opening.
        speed.setProgress(speed.getMax(), true);
        assertEquals("2.00x", ((TextView) dialog.getView().findViewById(R.id.tempo_speed_text)).getText().toString());
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        // The 0.001 tolerance absorbs float rounding in the stored speed.
        assertEquals(2f, playingSpeed(), 0.001f);

        // A simulated restart, then plain playback with no dialog, must still run at 2x.
        Host.newProcess();
        play(song);
        assertEquals(2f, playingSpeed(), 0.001f);
    }
}

/*
 * Tests shake-to-skip end to end under Robolectric. setUp starts a fresh process, adds a shadow
 * accelerometer to the system sensor service and stores three 30-second WAV songs in the library.
 * play() queues those songs, shake() hands one accelerometer reading to the sensor manager's
 * listeners, and current() reads back the title the player manager reports. Each test turns the
 * feature on, through the settings screen or the preference, before play(). Each test also runs
 * the main looper's clock between readings so that timed gaps in shake detection pass as they
 * would on a device.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.fragment.app.Fragment;

import com.prisario.music.activity.SettingActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.config.MusicPreferences;
import audio.mp3.free.music.player.R;
import data.MusicManager;
import player.PlayerManager;
import testing.Host;

/**
 * Shake to change songs, as the settings screen turns it on and its sensitivity dialog sets it,
 * on a device with an accelerometer.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeLevelDialogTest {

    /**
     * Shadow of this service delivers the fake readings to whatever listeners the app registers on
     * it.
     */
    private SensorManager sensors;
    private Sensor accelerometer;
    private final List<Music> songs = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Without addSensor the shadow service has no accelerometer to hand out to the app.
        shadowOf(sensors).addSensor(accelerometer);
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        // Ids 1 to 3 and titles "Song 1" to "Song 3" in queue order, so a skip from the first song
        // reads back as "Song 2" and a second skip would read "Song 3".
        for (int i = 1; i <= 3; i++) {
            Music music = new Music();
            music.setId(i);
            music.setTitle("Song " + i);
            // At 30000 ms each song outlasts the looper idles below, so a title change can only
            // come from a skip and not from a song ending.
            music.setPath(Host.writeWav(new File(folder, i + ".wav"), 30000).getAbsolutePath());
            MusicManager.getInstance().insertMusic(music);
            songs.add(music);
        }
    }

    /** The phone moved with this acceleration beyond gravity (m/s²). */
    private void shake(float beyondGravity) {
        // Only z carries acceleration, so the reading's magnitude is gravity plus exactly the
        // extra; shake(10f) gives about 9.81 + 10 = 19.81 m/s².
        float[] values = {0f, 0f, SensorManager.GRAVITY_EARTH + beyondGravity};
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
    }

    /** Plays the first song, on a clock past the start's first shake gap, as a device's is. */
    private void play() {
        PlayerManager.getInstance().playMusic(songs, songs.get(0), PlayerManager.PLAY_FROM_START);
        // Runs everything posted to the main looper within the next 2 s of its clock.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static String current() {
        return PlayerManager.getInstance().getCurrentMusic().getTitle();
    }

    @Test
    public void atTheLightestLevelAModerateShakeWhilePlayingSkipsToTheNextSong() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_shake_change).performClick();
        settings.findViewById(R.id.setting_shake_level).performClick();
        // Commits the pending fragment transaction, so the dialog fragment exists before the
        // search below.
        ShadowLooper.idleMainLooper();
        ShakeLevelDialog dialog = null;
        // Keeps the last ShakeLevelDialog found; if none is attached, dialog stays null and the
        // view lookup throws.
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShakeLevelDialog) {
                dialog = (ShakeLevelDialog) fragment;
            }
        }
        SeekBar level = dialog.getView().findViewById(R.id.shake_level_seek);
        // Progress 0 is the lightest level; the OK click below commits it.
        level.setProgress(0, true);
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();

        play();
        // Over the lightest level's 8 m/s², under the middle level's 16.
        shake(10f);
        assertEquals("Song 2", current());
    }

    @Test
    public void oneShakeSkipsOneSongAndNoneWhilePaused() throws Exception {
        // Sets the preference directly and leaves the level at its default, which the comments
        // here take as the middle level.
        MusicPreferences.getInstance().setShakeChangeMusic(true);
        play();
        // Under the middle level's 16 m/s²: no shake.
        shake(12f);
        assertEquals("Song 1", current());
        // A shake's peaks close together are one shake.
        shake(20f);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        shake(20f);
        assertEquals("Song 2", current());

        PlayerManager.getInstance().pause();
        // The 2 s idle clears any gap after the last shake, so if this shake is ignored, the
        // paused state is the reason.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        shake(20f);
        assertEquals("Song 2", current());
    }
}

/*
 * Starts and pauses a song, then opens the resume-play prompt from SettingActivity twice and
 * checks that only one prompt shows. Choosing to play along with other apps and confirming must
 * abandon no audio focus while paused, and must show SimultaneousPlayTipDialog. The next play must
 * then abandon focus with the PlayModeManager singleton as the listener.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import androidx.fragment.app.Fragment;

import com.prisario.music.activity.SettingActivity;
import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;

import audio.mp3.free.music.player.R;
import data.MusicManager;
import player.PlayModeManager;
import player.PlayerManager;
import testing.Host;

/** The resume-playback prompt as the settings screen opens it, over a song that was playing. */
@RunWith(RobolectricTestRunner.class)
public class ResumePlayDialogTest {

    @Test
    public void playingAlongWithOtherAppsLetsGoOfTheAudioFocusOnResume() throws Exception {
        Host.newProcess();
        Host.installMedia();
        Music song = new Music();
        song.setId(1);
        song.setTitle("Song");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.wav");
        song.setPath(Host.writeWav(file, 30000).getAbsolutePath());
        MusicManager.getInstance().insertMusic(song);
        ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE));
        PlayerManager.getInstance().playMusic(Collections.singletonList(song), song,
                PlayerManager.PLAY_FROM_START);
        // Playing must have requested audio focus, so the later abandon is checked against a real
        // request.
        assertNotNull(audio.getLastAudioFocusRequest());
        PlayerManager.getInstance().pause();

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_resume_play).performClick();
        // Idling commits the first prompt before the second tap, so that tap meets a prompt
        // already shown.
        ShadowLooper.idleMainLooper();
        // A second tap while it shows opens no second prompt.
        settings.findViewById(R.id.setting_resume_play).performClick();
        ShadowLooper.idleMainLooper();
        // Every ResumePlayDialog is counted rather than taking the first, so a duplicate from the
        // second tap would fail the check of 1.
        ResumePlayDialog dialog = null;
        int shown = 0;
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ResumePlayDialog) {
                dialog = (ResumePlayDialog) fragment;
                shown++;
            }
        }
        assertEquals(1, shown);
        dialog.getView().findViewById(R.id.dialog_simultaneous_play_layout).performClick();
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        // Still paused, so confirming the choice alone abandons no focus.
        assertNull(audio.getLastAbandonedAudioFocusListener());
        // Just turned on: the tip tells what playing along does.
        ShadowLooper.idleMainLooper();
        assertTrue(settings.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SimultaneousPlayTipDialog));

        PlayerManager.getInstance().play();
        // Resuming abandons the focus, and the listener given is the PlayModeManager singleton.
        assertSame(PlayModeManager.getInstance(), audio.getLastAbandonedAudioFocusListener());
    }
}

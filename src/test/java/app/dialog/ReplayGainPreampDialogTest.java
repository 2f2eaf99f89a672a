/*
 * Checks that the ReplayGain pre-amp set in the dialog opened from SettingActivity changes the
 * volume of the song already playing, and that it still applies after a restart. The volume is
 * read from the shadow of PlayerManager's private player field. The tagged test appends a RIFF
 * LIST INFO chunk with an ICMT comment to a generated wav and fixes the RIFF size. It then expects
 * the track gain plus the pre-amp for tagged songs.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import audio.mp3.free.music.player.R;
import data.MusicManager;
import player.PlayerManager;
import testing.Host;

/** The ReplayGain pre-amp dialog as the settings screen opens it, over a playing song. */
@RunWith(RobolectricTestRunner.class)
public class ReplayGainPreampDialogTest {

    /** -15 dB as the media player's volume. */
    private static final float MINUS_15_DB = 0.1778f;

    /**
     * The app's files directory; both tests write their wav here.
     */
    private File folder;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        Host.installMedia();
        folder = RuntimeEnvironment.getApplication().getFilesDir();
    }

    private static Music song(File file) {
        Music song = new Music();
        song.setId(1);
        song.setTitle("Song");
        song.setPath(file.getAbsolutePath());
        MusicManager.getInstance().insertMusic(song);
        return song;
    }

    private static void play(Music song) {
        PlayerManager.getInstance().playMusic(Collections.singletonList(song), song,
                PlayerManager.PLAY_FROM_START);
    }

    private static float playingVolume() {
        // The MediaPlayer is read by reflection from PlayerManager's field named player, and its
        // left channel volume stands for the playing level.
        MediaPlayer player = ReflectionHelpers.getField(PlayerManager.getInstance(), "player");
        return shadowOf(player).getLeftVolume();
    }

    /** Opens the dialog from its settings row. */
    private static ReplayGainPreampDialog open() {
        // setup() brings the settings screen to resumed so the row's click can show the dialog,
        // and idling the looper commits it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_replay_gain_preamp).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ReplayGainPreampDialog) {
                return (ReplayGainPreampDialog) fragment;
            }
        }
        throw new AssertionError("no ReplayGain dialog");
    }

    @Test
    public void theLowestPreampTurnsAnUntaggedSongDownNowAndAfterARestart() throws Exception {
        Music song = song(Host.writeWav(new File(folder, "song.wav"), 30000));
        play(song);
        assertEquals(1f, playingVolume(), 0.001f);

        ReplayGainPreampDialog dialog = open();
        SeekBar withoutTag = dialog.getView().findViewById(R.id.without_tag_seek);
        // Progress 0 is the bar's lowest step, shown as -15.0dB.
        withoutTag.setProgress(0, true);
        assertEquals("-15.0dB", ((TextView) dialog.getView().findViewById(R.id.without_tag_text)).getText().toString());
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        // 10^(-15/20) is about 0.1778, the linear volume for -15 dB.
        assertEquals(MINUS_15_DB, playingVolume(), 0.001f);

        Host.newProcess();
        play(song);
        // After the restart the song is played again with no dialog open, so the pre-amp can only
        // come from storage.
        assertEquals(MINUS_15_DB, playingVolume(), 0.001f);
    }

    @Test
    public void aTaggedSongPlaysAtItsTrackGainPlusTheTaggedPreamp() throws Exception {
        // A song of some megabytes, with its tag at the end of the file.
        File file = Host.writeWav(new File(folder, "tagged.wav"), 30000);
        // A RIFF INFO comment with the song's ReplayGain track gain, as taggers write it.
        byte[] comment = "REPLAYGAIN_TRACK_GAIN=-6.00 dB\0\0".getBytes(StandardCharsets.US_ASCII);
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            wav.seek(wav.length());
            // The appended chunk is LIST, a 4-byte little-endian size, INFO, then the ICMT
            // sub-chunk id, its size and the comment. The comment is 32 bytes, an even count, so
            // no pad byte follows, and the LIST size is 4 + 8 + 32 = 44.
            wav.write("LIST".getBytes(StandardCharsets.US_ASCII));
            wav.write(littleEndian(4 + 8 + comment.length));
            wav.write("INFOICMT".getBytes(StandardCharsets.US_ASCII));
            wav.write(littleEndian(comment.length));
            wav.write(comment);
            // The RIFF size at offset 4 counts the whole file minus its 8-byte RIFF id and size
            // field, so it is rewritten after the append.
            wav.seek(4);
            wav.write(littleEndian((int) wav.length() - 8));
        }
        // With both pre-amps still at 0 dB the expected volume is 10^(-6/20), about 0.501.
        play(song(file));
        // -6 dB: the tag, with the 0 dB pre-amps.
        assertEquals(0.501f, playingVolume(), 0.001f);

        ReplayGainPreampDialog dialog = open();
        ((SeekBar) dialog.getView().findViewById(R.id.with_tag_seek)).setProgress(0, true);
        // The OK press applies the new pre-amp: -6 plus -15 gives -21 dB, and 10^(-21/20) is about
        // 0.0891.
        dialog.getView().findViewById(R.id.dialog_button_ok).performClick();
        // -21 dB: the tag plus the -15 dB pre-amp for tagged songs.
        assertEquals(0.0891f, playingVolume(), 0.001f);
    }

    /**
     * Least significant byte first, as RIFF stores integers: 44 becomes 44, 0, 0, 0.
     */
    private static byte[] littleEndian(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}

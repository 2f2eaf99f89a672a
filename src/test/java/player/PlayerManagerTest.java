/*
 * Drives PlayerManager over three silent WAV songs lasting 2, 4 and 6 seconds, checking that next,
 * previous and each song's end follow the play mode. It also checks that removing the playing song
 * moves on, that queue, song and mode come back after the singletons are dropped, and that the
 * sleep timer can wait for a song's end. setUp resets process state and the media host before each
 * test, and songs reach their end only as the main looper's clock is advanced.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.config.MusicPreferences;
import data.MusicManager;
import mode.PlayMode;
import testing.Host;
import timer.SleepCallback;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagerTest {

    private final List<Music> songs = new ArrayList<>();
    private PlayerManager player;

    @Before
    public void setUp() throws Exception {
        // Dropping the singletons first makes the getInstance calls below start against this
        // test's Application, and installMedia lets MediaPlayer read each written file's real
        // length.
        Host.newProcess();
        Host.installMedia();
        File folder = RuntimeEnvironment.getApplication().getFilesDir();
        for (int i = 1; i <= 3; i++) {
            Music music = new Music();
            music.setId(i);
            music.setTitle("Song " + i);
            music.setPath(Host.writeWav(new File(folder, i + ".wav"), 2000 * i).getAbsolutePath());
            music.setDuration(2000 * i);
            MusicManager.getInstance().insertMusic(music);
            songs.add(music);
        }
        player = PlayerManager.getInstance();
    }

    private int current() {
        return player.getCurrentMusic().getId();
    }

    /**
     * Advancing the main looper's clock is what carries the shadow player to a song's end in these
     * tests.
     */
    private static void play(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void nextPreviousAndEndOfSongFollowThePlayMode() {
        player.setPlayMode(PlayMode.LOOP_ALL);
        player.playMusic(songs, songs.get(0), PlayerManager.PLAY_FROM_START);
        assertTrue(player.isPlaying());
        assertEquals(1, current());
        player.next();
        assertEquals(2, current());
        player.previous();
        assertEquals(1, current());

        // Song 1 lasts 2000 ms, so 2500 ms runs past its end and loop-all moves to song 2; next
        // then starts song 3, whose 6000 ms end is passed within 6500 ms and wraps to song 1.
        play(2500);
        assertEquals(2, current());
        player.next();
        play(6500);
        assertEquals("loop-all wraps round", 1, current());

        player.setPlayMode(PlayMode.REPEAT_ONE);
        play(2500);
        assertEquals(1, current());

        player.setPlayMode(PlayMode.SHUFFLE);
        play(2500);
        // At song 1's end shuffle is expected to pick a different song and keep playing.
        assertTrue(current() != 1);
        assertTrue(player.isPlaying());
    }

    @Test
    public void removingThePlayingSongMovesOn() {
        player.playMusic(songs, songs.get(1), PlayerManager.PLAY_FROM_START);
        player.removeFromQueue(songs.get(1));
        assertEquals(2, player.getQueueSize());
        // Removing song 2 while it plays leaves two songs queued and makes song 3, the one after
        // it, current.
        assertEquals(3, current());
    }

    @Test
    public void queueSurvivesARestart() throws Exception {
        player.setPlayMode(PlayMode.REPEAT_ONE);
        player.playMusic(songs, songs.get(2), PlayerManager.PLAY_FROM_START);
        player.pause();

        // Queue, current song and mode must come back from state that the dropped singletons did
        // not hold.
        Host.newProcess();
        player = PlayerManager.getInstance();

        assertEquals(3, player.getQueueSize());
        assertEquals(3, current());
        assertEquals(PlayMode.REPEAT_ONE, player.getPlayMode());
        assertFalse(MusicManager.getInstance().getMusicList(MusicSet.RECENT_PLAY).isEmpty());
    }

    @Test
    public void sleepTimerStopsPlaybackOnceTheSongEndsWhenAskedTo() {
        player.setPlayMode(PlayMode.LOOP_ALL);
        player.playMusic(songs, songs.get(2), PlayerManager.PLAY_FROM_START);
        MusicPreferences.getInstance().setSleepOperation(0);
        MusicPreferences.getInstance().setSleepOptionSelected(true);

        PlayerEventBus.getInstance().startSleepTimer(null, 1, TimeUnit.SECONDS, new SleepCallback());
        // Song 3 lasts 6000 ms: after 1500 ms the one-second timer has run out but playback goes
        // on, and the next 5000 ms pass the song's end, where playback stops instead of wrapping
        // to song 1 under loop-all.
        play(1500);
        assertTrue("waits for the song to end", player.isPlaying());
        play(5000);
        assertFalse(player.isPlaying());
        assertEquals(3, current());
    }
}

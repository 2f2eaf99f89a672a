/*
 * Checks that MusicManager's two play history lists are kept apart. The song helper inserts two
 * songs under fixed ids, and the test records one play of the first and two of the second. It then
 * removes a song from RECENT_PLAY and another from MOST_PLAYED, each time checking that the other
 * list is untouched.
 */
package data;

import static org.junit.Assert.assertEquals;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class MusicManagerTest {

    private MusicManager manager;

    @Before
    public void setUp() throws Exception {
        Host.newProcess();
        manager = MusicManager.getInstance();
    }

    private Music song(int id, String title) {
        Music music = new Music();
        music.setId(id);
        music.setTitle(title);
        music.setPath("/sdcard/Music/" + title + ".mp3");
        // insertMusic must return the id the song was given, so the lists can be compared against
        // 21 and 22.
        assertEquals(id, manager.insertMusic(music));
        return music;
    }

    private static List<Integer> ids(List<Music> musics) {
        List<Integer> ids = new ArrayList<>();
        for (Music music : musics) {
            ids.add(music.getId());
        }
        return ids;
    }

    @Test
    public void removingFromThePlayHistoryListsForgetsOnlyThatList() {
        Music first = song(21, "First");
        Music second = song(22, "Second");
        manager.recordPlay(first);
        manager.recordPlay(second);
        manager.recordPlay(second);
        // Second has two plays and first has one, so MOST_PLAYED lists 22 before 21.
        assertEquals(Arrays.asList(22, 21), ids(manager.getMusicList(MusicSet.MOST_PLAYED)));

        manager.removeFromSet(Collections.singletonList(second), new MusicSet(MusicSet.RECENT_PLAY));
        assertEquals(Arrays.asList(21), ids(manager.getMusicList(MusicSet.RECENT_PLAY)));
        // Removing 22 from RECENT_PLAY leaves MOST_PLAYED with both songs, still ordered by plays.
        assertEquals(Arrays.asList(22, 21), ids(manager.getMusicList(MusicSet.MOST_PLAYED)));

        manager.removeFromSet(Collections.singletonList(first), new MusicSet(MusicSet.MOST_PLAYED));
        assertEquals(Arrays.asList(22), ids(manager.getMusicList(MusicSet.MOST_PLAYED)));
        // Removing first from MOST_PLAYED keeps it in RECENT_PLAY, where it is now the only song.
        assertEquals(Arrays.asList(21), ids(manager.getMusicList(MusicSet.RECENT_PLAY)));
    }
}

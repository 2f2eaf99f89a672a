package l6;

import com.prisario.music.entity.Music;

/**
 * Posted when a song's lyric time offset was changed; lyric views showing that song apply
 * {@link Music#getTimeOffset()} again.
 */
public class LyricOffsetEvent {
    private final Music music;

    public LyricOffsetEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}

package lyric;

import com.prisario.music.entity.Music;

/**
 * Asks {@link loader.LyricLoader} for the lyric of one song. The loader hands the same request
 * back to the {@link LyricCallback}, so a callback can tell a stale answer from the one it waits for.
 */
public class MusicLyricRequest {
    private final Music music;

    public MusicLyricRequest(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    /**
     * Names the lyric this request reads: the song's file and the lyric path stored for it, so a
     * new lyric choice is not answered from the cache of the old one.
     */
    public String getKey() {
        if (music == null) {
            return "";
        }
        return music.getPath() + "|" + music.getLyricPath();
    }
}

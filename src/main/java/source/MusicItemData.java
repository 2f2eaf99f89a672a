package source;

import com.prisario.music.entity.Music;

/**
 * The song a file operation's list entry stands for.
 */
public class MusicItemData {

    private final Music music;

    public MusicItemData(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}

package d6;

import com.prisario.music.entity.Music;

/**
 * Tells the play screen that a song's duration became known or changed (e.g. once the player has
 * read the file), so its progress bar and total time can follow.
 */
public class MusicDurationEvent {
    private final Music music;

    public MusicDurationEvent(Music music) {
        this.music = music;
    }

    /** The song, holding its new duration. */
    public Music getMusic() {
        return music;
    }
}

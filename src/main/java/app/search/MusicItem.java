/*
 * Wraps one song so it can sit among set rows in the search results; isMusicItem tells the adapter
 * to cast it to this class.
 */
package app.search;

import com.prisario.music.entity.Music;

/**
 * A song among the search results.
 */
public class MusicItem extends SearchItem {

    private final Music music;

    public MusicItem(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public boolean isMusicItem() {
        return true;
    }
}

package app.search;

import com.prisario.music.entity.MusicSet;

/**
 * An album, artist, folder or playlist among the search results.
 */
public class MusicSetItem extends SearchItem {

    private final MusicSet musicSet;

    public MusicSetItem(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    @Override
    public boolean isMusicItem() {
        return false;
    }
}

package g7;

import com.prisario.music.entity.MusicSet;

/**
 * A set of songs offered for hiding.
 */
public class HiddenSetItem extends HiddenItem {

    private final MusicSet musicSet;

    public HiddenSetItem(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }
}

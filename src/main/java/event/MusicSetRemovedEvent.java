package event;

import com.prisario.music.entity.MusicSet;

/**
 * Posted when a music set is gone: a playlist deleted, or every song of an album, artist, folder
 * or genre deleted from the device. Screens showing that set close.
 */
public class MusicSetRemovedEvent {

    private final MusicSet musicSet;

    public MusicSetRemovedEvent(MusicSet musicSet) {
        this.musicSet = musicSet;
    }

    /** The set that was removed. */
    public MusicSet getMusicSet() {
        return musicSet;
    }
}

package model;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes what a song operation (ConfirmDialog: delete, remove from a set, set as ringtone,
 * clear or delete a playlist, ...) acts on: chosen songs, the set they are in, or a whole set.
 * Built in a chain, e.g. {@code new MusicListBuilder().setMusics(selected).setMusicSet(set)}.
 */
public class MusicListBuilder {
    private final ArrayList<Music> musics = new ArrayList<>();
    private MusicSet musicSet;

    /** Adds one song. */
    public MusicListBuilder add(Music music) {
        if (music != null) {
            musics.add(music);
        }
        return this;
    }

    /** Takes these songs in place of any given before (the list itself is not kept). */
    public MusicListBuilder setMusics(List<Music> list) {
        musics.clear();
        if (list != null) {
            for (Music music : list) {
                add(music);
            }
        }
        return this;
    }

    /** The set the operation concerns: the songs' set, or the whole set when no songs are given. */
    public MusicListBuilder setMusicSet(MusicSet set) {
        this.musicSet = set;
        return this;
    }

    /** The songs given, as a new list; empty when the operation is on a whole set. */
    public ArrayList<Music> getMusics() {
        return new ArrayList<>(musics);
    }

    /** The set given, or null. */
    public MusicSet getMusicSet() {
        return musicSet;
    }
}

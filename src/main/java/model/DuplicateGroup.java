package model;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Songs of the library whose files have the same contents, as the duplicate finder groups them.
 * The first song of a group is the one to keep; the others are the copies offered for removal.
 */
public class DuplicateGroup {

    private List<Music> musics = new ArrayList<>();
    /** Whatever the list showing the group attaches to it; carried over when the group is rebuilt. */
    private Object tag;

    public DuplicateGroup(Music first) {
        musics.add(first);
    }

    public void addMusic(Music music) {
        musics.add(music);
    }

    /**
     * Replaces the group's songs; the first in the list is the one to keep.
     */
    public void setMusics(List<Music> musics) {
        this.musics = new ArrayList<>(musics);
    }

    public int getCount() {
        return musics.size();
    }

    public Music getMusic(int index) {
        return musics.get(index);
    }

    public Music getFirst() {
        return musics.isEmpty() ? null : musics.get(0);
    }

    /**
     * Puts the group in its final order once the scan is done: the copy added to the library
     * first leads (it is the original to keep), then the later ones; equal dates go by id.
     */
    public void prepare() {
        Collections.sort(musics, new Comparator<Music>() {
            @Override
            public int compare(Music a, Music b) {
                int byDate = Long.compare(a.getDateAdded(), b.getDateAdded());
                return byDate != 0 ? byDate : Integer.compare(a.getId(), b.getId());
            }
        });
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}

package com.prisario.music.entity;

/**
 * A song as one entry of a list that may hold the same song more than once (the play queue in
 * the batch editor). It carries all the song's fields, queue id included, but is equal only to
 * itself, so each entry is selected on its own. Its copy() is a plain Music again.
 */
public class DuplicateMusic extends Music {

    public DuplicateMusic(Music music) {
        super(music);
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}

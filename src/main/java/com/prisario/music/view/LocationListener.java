package com.prisario.music.view;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

/**
 * Told which list the current page shows, when a page is dispatched its location (see the
 * fragments' dispatchLocation): the screen's floating button binds to that list and set, or is
 * let go when both are null (the page has none, or the button is turned off for it).
 */
public interface LocationListener {

    /** {@code recyclerView} and {@code musicSet} may be null: then nothing is bound. */
    void attach(MusicRecyclerView recyclerView, MusicSet musicSet);
}

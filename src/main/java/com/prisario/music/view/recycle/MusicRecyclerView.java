package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The RecyclerView of every song, album and playlist list. The lists use it as a plain
 * RecyclerView; it is the one type the locate button ({@link
 * com.prisario.music.view.index.RecyclerLocationView}) and the index bar bind to.
 */
public class MusicRecyclerView extends RecyclerView {

    public MusicRecyclerView(Context context) {
        super(context);
    }

    public MusicRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

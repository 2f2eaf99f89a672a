package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The small floating button over a song list that jumps to the playing song; its icon takes the
 * theme colour through a colour filter.
 */
public class RecyclerLocationView extends AppCompatImageView {

    public RecyclerLocationView(Context context) {
        super(context);
    }

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

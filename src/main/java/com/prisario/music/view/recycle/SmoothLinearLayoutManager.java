package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager for short horizontal strips (the equalizer's bands): a fling comes to
 * rest on an item rather than between two, and a scroll to an item glides at an even, slow pace.
 */
public class SmoothLinearLayoutManager extends LinearLayoutManager {

    /** Milliseconds the glide takes per inch. */
    private static final float MS_PER_INCH = 60f;

    private final Context context;
    private LinearSnapHelper snapHelper;

    public SmoothLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    /** Makes flings of {@code recyclerView} (which uses this manager) stop on an item. */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        if (snapHelper == null) {
            snapHelper = new LinearSnapHelper();
        }
        snapHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return MS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}

package com.prisario.music.view.recycle;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager whose scroll offset is the true distance in pixels scrolled
 * from the top, also when the items differ in height (the stock one estimates it): a screen can
 * fade its toolbar in by how far the list has moved. Heights of items seen are remembered by
 * position.
 */
public class OffsetLinearLayoutManager extends LinearLayoutManager {

    private final SparseIntArray heights = new SparseIntArray();

    public OffsetLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                heights.put(getPosition(child), getDecoratedMeasuredHeight(child));
            }
        }
    }

    /** Pixels scrolled from the top; {@code state} may be null (it is not needed). */
    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int first = findFirstVisibleItemPosition();
        View firstView = findViewByPosition(first);
        if (first < 0 || firstView == null) {
            return 0;
        }
        int offset = -getDecoratedTop(firstView) + getPaddingTop();
        for (int i = 0; i < first; i++) {
            offset += heights.get(i, getDecoratedMeasuredHeight(firstView));
        }
        return offset;
    }
}

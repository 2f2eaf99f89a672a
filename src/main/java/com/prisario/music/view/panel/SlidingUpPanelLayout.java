package com.prisario.music.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen with a panel that slides up over it (the now-playing panel). The first child is the
 * screen's content, the second the panel, as large as the layout. Collapsed, only the panel's
 * top bar shows at the bottom (the height of the panel's own first child); dragged or flung up,
 * the panel covers the screen. Back collapses an open panel ({@link #collapsePanel()}).
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /** Told how far the panel is open: 0 collapsed, 1 expanded. */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);
    }

    private final ViewDragHelper dragHelper;
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private float slideOffset;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isExpanded() {
        return slideOffset > 0f;
    }

    /** Collapses the panel if it is open; returns whether it was (so back was used up). */
    public boolean collapsePanel() {
        if (!isExpanded()) {
            return false;
        }
        smoothSlideTo(0f);
        return true;
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** The part of the panel seen when collapsed: its first child's height. */
    private int getPanelHeight() {
        View panel = getPanel();
        if (panel instanceof ViewGroup && ((ViewGroup) panel).getChildCount() > 0) {
            return ((ViewGroup) panel).getChildAt(0).getMeasuredHeight();
        }
        return 0;
    }

    /** How far the panel's top travels between collapsed and expanded. */
    private int getSlideRange() {
        return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom() - getPanelHeight());
    }

    private int topForOffset(float offset) {
        return getPaddingTop() + (int) (getSlideRange() * (1f - offset));
    }

    private void smoothSlideTo(float offset) {
        View panel = getPanel();
        if (panel == null) {
            return;
        }
        if (!isLaidOut()) {
            setOffset(offset);
            return;
        }
        if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), topForOffset(offset))) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            setOffset(offset);
        }
    }

    private void setOffset(float offset) {
        slideOffset = offset;
        View panel = getPanel();
        if (panel != null) {
            for (PanelSlideListener listener : new ArrayList<>(listeners)) {
                listener.onPanelSlide(panel, offset);
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int fullHeight = height - getPaddingTop() - getPaddingBottom();
        View panel = getPanel();
        if (panel != null) {
            panel.measure(childWidth, MeasureSpec.makeMeasureSpec(fullHeight, MeasureSpec.EXACTLY));
        }
        if (getChildCount() > 0) {
            // The content stops above the collapsed panel's bar.
            getChildAt(0).measure(childWidth,
                    MeasureSpec.makeMeasureSpec(Math.max(0, fullHeight - getPanelHeight()), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(left, getPaddingTop(), left + content.getMeasuredWidth(), getPaddingTop() + content.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            int top = topForOffset(slideOffset);
            panel.layout(left, top, left + panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View panel = getPanel();
        if (panel == null) {
            return false;
        }
        // Only touches on the panel move it.
        boolean onPanel = dragHelper.isViewUnder(panel, (int) event.getX(), (int) event.getY());
        if (!onPanel && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == getPanel();
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            return Math.max(topForOffset(1f), Math.min(topForOffset(0f), top));
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            return getSlideRange();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            int range = getSlideRange();
            slideOffset = range == 0 ? 0f : (topForOffset(0f) - top) / (float) range;
            for (PanelSlideListener listener : new ArrayList<>(listeners)) {
                listener.onPanelSlide(changedView, slideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // A fling decides; otherwise the panel goes to the nearer end.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5f);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), topForOffset(expand ? 1f : 0f));
            invalidate();
        }
    }
}

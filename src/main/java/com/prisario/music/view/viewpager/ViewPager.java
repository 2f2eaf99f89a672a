package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's ViewPager: it tells its own {@link OnPageChangeListener}s whether a page was reached by
 * the user's swipe or set from code, cannot be swiped while disabled ({@link #setEnabled}), and
 * can require swipes to be flatter ({@link #setScrollDirectionRatio}).
 */
public class ViewPager extends androidx.viewpager.widget.ViewPager {

    /** Told of the pager's scrolling and of the page it settles on. */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** The page at {@code position} is selected; {@code fromUser}: a swipe brought it. */
        void onPageSelected(int position, boolean fromUser);

        void onPageScrollStateChanged(int state);
    }

    /** An {@link OnPageChangeListener} doing nothing, to override only what is needed. */
    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position, boolean fromUser) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private boolean dragging;
    /** 0: androidx's own rule only; otherwise the largest vertical / horizontal move of a swipe. */
    private float directionRatio;
    private float downX;
    private float downY;

    public ViewPager(@NonNull Context context) {
        this(context, null);
    }

    public ViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageSelected(position, dragging);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    dragging = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    dragging = false;
                }
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * A move starts a swipe only while its vertical part is at most {@code ratio} times its
     * horizontal part (e.g. 0.5: no steeper than about 27 degrees), so vertical gestures reach
     * the views around the pager. androidx's pager itself never takes a move steeper than 0.5, so
     * only a smaller ratio makes a difference.
     */
    public void setScrollDirectionRatio(float ratio) {
        this.directionRatio = ratio;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && directionRatio > 0
                && !dragging) {
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            if (dy > dx * directionRatio) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }
}

package com.prisario.music.view.viewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager whose pages go round: swiping on from the last page shows the first, and back from
 * the first the last (the play queue's song pages). With two pages or more the adapter is shown
 * with a copy of the last page before the first and of the first after the last; settling on a
 * copy jumps to its original without animation. Positions given and reported are the adapter's
 * own. A disabled pager ({@link #setEnabled}) cannot be swiped.
 */
public class LoopViewPager extends ViewPager {

    /** Told of the pager's scrolling and of the page it settles on. */
    public interface OnPageChangeListener {
        /** The page at adapter {@code position} is now shown; {@code fromUser}: a swipe brought it. */
        void onPageSelected(int position, boolean fromUser);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private LoopAdapter loopAdapter;
    private boolean dragging;

    public LoopViewPager(@NonNull Context context) {
        this(context, null);
    }

    public LoopViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                    listener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (loopAdapter != null && loopAdapter.isLooping()
                        && (position == 0 || position == loopAdapter.getCount() - 1)) {
                    // A copy: the original is reported once the jump to it is made.
                    return;
                }
                dispatchSelected(toRealPosition(position), dragging);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) {
                    dragging = true;
                } else if (state == SCROLL_STATE_IDLE) {
                    jumpFromCopy();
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

    private void dispatchSelected(int position, boolean bySlide) {
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(position, bySlide);
        }
    }

    /** Settled on a copy page: shows its original in its place. */
    private void jumpFromCopy() {
        if (loopAdapter == null || !loopAdapter.isLooping()) {
            return;
        }
        int current = super.getCurrentItem();
        int last = loopAdapter.getCount() - 1;
        if (current == 0 || current == last) {
            int real = toRealPosition(current);
            super.setCurrentItem(real + 1, false);
            dispatchSelected(real, dragging);
        }
    }

    private int toRealPosition(int position) {
        if (loopAdapter == null || !loopAdapter.isLooping()) {
            return position;
        }
        int count = loopAdapter.inner.getCount();
        return ((position - 1) % count + count) % count;
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        if (loopAdapter != null) {
            loopAdapter.release();
        }
        loopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        super.setAdapter(loopAdapter);
        if (loopAdapter != null && loopAdapter.isLooping()) {
            super.setCurrentItem(1, false);
        }
    }

    /** The adapter given to {@link #setAdapter}. */
    @Nullable
    @Override
    public PagerAdapter getAdapter() {
        return loopAdapter == null ? null : loopAdapter.inner;
    }

    /** The adapter position of the page shown. */
    @Override
    public int getCurrentItem() {
        return toRealPosition(super.getCurrentItem());
    }

    /** Shows the page at the adapter's {@code item}. */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (loopAdapter != null && loopAdapter.isLooping()) {
            super.setCurrentItem(item + 1, smoothScroll);
        } else {
            super.setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    /** Shows the inner adapter's pages with a copy page at each end when there are two or more. */
    private class LoopAdapter extends PagerAdapter {
        final PagerAdapter inner;
        private int lastLooping = -1;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                boolean wasLooping = lastLooping == 1;
                int real = LoopViewPager.this.getCurrentItem();
                notifyDataSetChanged();
                // The copies come or go with the page count: the same page stays shown.
                if (wasLooping != isLooping()) {
                    LoopViewPager.this.setCurrentItem(Math.min(real, Math.max(0, inner.getCount() - 1)), false);
                }
            }
        };

        LoopAdapter(PagerAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(observer);
        }

        void release() {
            inner.unregisterDataSetObserver(observer);
        }

        boolean isLooping() {
            return inner.getCount() > 1;
        }

        private int toInner(int position) {
            return toRealPosition(position);
        }

        @Override
        public int getCount() {
            int count = inner.getCount();
            lastLooping = count > 1 ? 1 : 0;
            return count > 1 ? count + 2 : count;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return inner.instantiateItem(container, toInner(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            inner.destroyItem(container, toInner(position), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return inner.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = inner.getItemPosition(object);
            return position == POSITION_UNCHANGED ? POSITION_UNCHANGED : POSITION_NONE;
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            inner.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            inner.finishUpdate(container);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            inner.setPrimaryItem(container, toInner(position), object);
        }
    }
}

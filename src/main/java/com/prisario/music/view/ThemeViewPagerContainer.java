package com.prisario.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a pager narrower than itself, whose neighbour pages show at its sides (the container
 * does not clip them). Swipes on those sides, outside the pager, are passed on to the pager, so
 * the whole width can be swiped.
 */
public class ThemeViewPagerContainer extends FrameLayout {

    private View touchProxyView;

    public ThemeViewPagerContainer(Context context) {
        this(context, null);
    }

    public ThemeViewPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    /** The view (the pager) that gets the touches landing beside it. */
    public void setTouchProxyView(View view) {
        this.touchProxyView = view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchProxyView == null) {
            return super.onTouchEvent(event);
        }
        // Only touches no child took arrive here: move them into the pager's coordinates.
        MotionEvent copy = MotionEvent.obtain(event);
        copy.offsetLocation(-touchProxyView.getLeft(), -touchProxyView.getTop());
        boolean handled = touchProxyView.dispatchTouchEvent(copy);
        copy.recycle();
        return handled || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}

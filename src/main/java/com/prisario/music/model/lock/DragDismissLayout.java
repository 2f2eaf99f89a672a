package com.prisario.music.model.lock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the lock screen's content and lets the user swipe it away to the right: a swipe past a
 * third of the width slides the content out and reports it; a shorter one slides it back.
 */
public class DragDismissLayout extends FrameLayout {

    /** Told the content view once it has been swiped away. */
    public interface OnSlideCompleteListener {
        void onSlideComplete(View view);
    }

    private final int touchSlop;
    private OnSlideCompleteListener listener;
    private boolean disallowIntercept;
    private boolean dragging;
    private float downX;
    private float downY;

    public DragDismissLayout(Context context) {
        this(context, null);
    }

    public DragDismissLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }

    /** While true (e.g. a seek bar is dragged) no touch is taken as a swipe. */
    public void setDisallowInterceptTouchEvent(boolean disallow) {
        this.disallowIntercept = disallow;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (disallowIntercept || getContent() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // Only a mostly horizontal move to the right starts a swipe.
                if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContent();
        if (content == null || disallowIntercept) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(Math.max(0, event.getX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (content.getTranslationX() > getWidth() / 3f && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    content.animate().translationX(getWidth()).setDuration(200)
                            .withEndAction(() -> {
                                if (listener != null) {
                                    listener.onSlideComplete(content);
                                }
                            }).start();
                } else {
                    content.animate().translationX(0).setDuration(200).start();
                }
                return true;
            default:
                return true;
        }
    }
}

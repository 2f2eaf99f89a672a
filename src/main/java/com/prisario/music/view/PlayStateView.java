package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "now playing" mark of a song row: a few bars rising and falling like a level meter. It
 * moves only while shown and on screen; {@link #setVisibility(boolean)} shows it on the playing
 * row and hides it on the others.
 */
public class PlayStateView extends View {

    /** One rise and fall of a bar, in milliseconds. */
    private static final long PERIOD = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int num = 3;

    public PlayStateView(Context context) {
        this(context, null);
    }

    public PlayStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2196F3);
    }

    /** The number of bars (at least one). */
    public void setNum(int num) {
        this.num = Math.max(1, num);
        invalidate();
    }

    /** The bars' colour (the theme colour). */
    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Shows the mark (and starts it moving) or hides it. */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Bars and the gaps between them share the width equally.
        float slot = width / (float) (2 * num - 1);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < num; i++) {
            // Each bar is out of step with its neighbour, so they do not move together.
            double phase = 2 * Math.PI * ((now + i * PERIOD / (num + 1)) % PERIOD) / PERIOD;
            float share = 0.25f + 0.75f * (float) (0.5 + 0.5 * Math.sin(phase));
            float left = getPaddingLeft() + 2 * i * slot;
            float bottom = getPaddingTop() + height;
            canvas.drawRect(left, bottom - height * share, left + slot, bottom, paint);
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}

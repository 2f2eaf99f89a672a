package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rotary knob (the equalizer's bass, virtualizer and balance dials). Its value, 0..max, is
 * shown by a ring of ticks over a 270° sweep from the lower left, clockwise; the ticks up to the
 * value take the progress colour. Turning it with a finger moves the value a step at a time; the
 * listener hears of each change the user makes and of the finger going down and up (so a
 * scrolling parent can let the knob have the drag).
 */
public class RotateStepBar extends View {

    /** Told of the user's turns. */
    public interface OnRotateChangedListener {
        void onRotateChanged(RotateStepBar rotateStepBar, int progress);

        /** {@code touching}: a finger is on the knob. */
        void onRotateTouchChanged(RotateStepBar rotateStepBar, boolean touching);
    }

    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;
    private static final int TICKS = 27;

    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;
    private int progressColor = 0xFF2196F3;
    private int tickColor = 0x4DFFFFFF;
    private OnRotateChangedListener listener;

    public RotateStepBar(Context context) {
        this(context, null);
    }

    public RotateStepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        tickPaint.setStrokeWidth(2 * density);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        knobPaint.setColor(0xFF3E3D3D);
        pointerPaint.setColor(0xFFFFFFFF);
    }

    public void setOnRotateChangedListener(OnRotateChangedListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = Math.max(1, max);
        progress = Math.min(progress, this.max);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Sets the value (kept within 0..max) without telling the listener. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    /** The colour of the ticks up to the value. */
    public void setCircleProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (radius <= 0) {
            return;
        }
        float tickInner = radius * 0.82f;
        int lit = Math.round(progress / (float) max * (TICKS - 1));
        for (int i = 0; i < TICKS; i++) {
            double angle = Math.toRadians(START_ANGLE + SWEEP * i / (TICKS - 1));
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            tickPaint.setColor(i <= lit && progress > 0 ? progressColor : tickColor);
            canvas.drawLine(cx + cos * tickInner, cy + sin * tickInner, cx + cos * radius, cy + sin * radius, tickPaint);
        }
        float knobRadius = radius * 0.68f;
        canvas.drawCircle(cx, cy, knobRadius, knobPaint);
        double pointer = Math.toRadians(START_ANGLE + SWEEP * progress / max);
        float dot = knobRadius * 0.72f;
        canvas.drawCircle(cx + (float) Math.cos(pointer) * dot, cy + (float) Math.sin(pointer) * dot,
                knobRadius * 0.1f, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onRotateTouchChanged(this, true);
                }
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                turnTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                turnTo(event.getX(), event.getY());
                // Fall through: the finger is gone.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.onRotateTouchChanged(this, false);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Moves the value to the step under the finger; the gap at the bottom keeps the value. */
    private void turnTo(float x, float y) {
        float angle = (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        float fromStart = (angle - START_ANGLE + 720f) % 360f;
        if (fromStart > SWEEP) {
            return;
        }
        int step = Math.round(fromStart / SWEEP * (TICKS - 1));
        int value = Math.round(step / (float) (TICKS - 1) * max);
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onRotateChanged(this, progress);
            }
        }
    }
}

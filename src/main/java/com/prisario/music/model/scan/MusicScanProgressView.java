package com.prisario.music.model.scan;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Shows that a scan is running: a faint ring with an arc of the theme colour that turns around it
 * between {@link #startScan()} and {@link #stopScan()}. Stopped, the ring is drawn full.
 */
public class MusicScanProgressView extends View {

    /** Length of the turning arc, in degrees. */
    private static final float SWEEP = 90f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    private float angle;

    public MusicScanProgressView(Context context) {
        this(context, null);
    }

    public MusicScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        setColor(0xFF1E88E5);
    }

    /** The arc's colour; the ring takes the same colour, faint. */
    public void setColor(int color) {
        arcPaint.setColor(color);
        ringPaint.setColor((color & 0x00FFFFFF) | 0x40000000);
        invalidate();
    }

    /** Starts turning the arc; does nothing while it already turns. */
    public void startScan() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1200);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Stops the arc; the ring is then drawn full to show the scan is over. */
    public void stopScan() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // An endless animator would keep the view (and its screen) alive.
        stopScan();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = arcPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        if (animator != null) {
            canvas.drawOval(bounds, ringPaint);
            canvas.drawArc(bounds, angle - 90, SWEEP, false, arcPaint);
        } else {
            canvas.drawOval(bounds, arcPaint);
        }
    }
}

package com.prisario.music.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import fetch.DownloadHelper;

/**
 * The download button on a theme tile that is still on the server. Its state: 0 not downloaded
 * (a round button with a down arrow), 1 asked for (an empty ring), 2 downloading (a ring filling
 * with the progress), 3 ready (the view hides, so a tap reaches the tile beneath).
 */
public class DownloadProgressView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path arrow = new Path();
    private final float density;
    private int state;
    /** 0 to 1. */
    private float progress;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        fillPaint.setColor(0x66000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(2 * density);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        setVisibility(state == DownloadHelper.STATE_READY ? GONE : VISIBLE);
        invalidate();
    }

    /** The share downloaded, 0 to 1 (values outside are clamped; an unknown size gives NaN, shown as 0). */
    public void setProgress(float progress) {
        this.progress = Float.isNaN(progress) ? 0f : Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - linePaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, radius, fillPaint);
        if (state == DownloadHelper.STATE_NONE) {
            float half = radius * 0.45f;
            arrow.reset();
            arrow.moveTo(cx, cy - half);
            arrow.lineTo(cx, cy + half);
            arrow.moveTo(cx - half * 0.7f, cy + half * 0.3f);
            arrow.lineTo(cx, cy + half);
            arrow.lineTo(cx + half * 0.7f, cy + half * 0.3f);
            canvas.drawPath(arrow, linePaint);
        } else {
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            linePaint.setAlpha(0x4d);
            canvas.drawOval(oval, linePaint);
            linePaint.setAlpha(0xff);
            if (state == DownloadHelper.STATE_LOADING && progress > 0) {
                canvas.drawArc(oval, -90, 360 * progress, false, linePaint);
            }
        }
    }
}

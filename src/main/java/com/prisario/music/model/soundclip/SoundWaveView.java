package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import audiodata.AudioClip;
import clip.SoundFile;

/**
 * The audio editor's waveform: the song's wave (drawn by {@link SoundWaveData}) under a time
 * ruler, with two handles marking the clip's start and end and, once playback has started, a line
 * at the play position. Dragging a handle moves that end of the clip; dragging elsewhere scrolls
 * the wave; a tap asks to play from there. The wave can be zoomed in and out.
 */
public class SoundWaveView extends View {

    /** What the editor hears from the wave. */
    public interface OnClipChangedListener {
        /** The clip's start moved to this time (ms): by a drag, or set on a new sound file. */
        void onLeftTimeChanged(int time);

        /** The clip's end moved to this time (ms): by a drag, or set on a new sound file. */
        void onRightTimeChanged(int time);

        /** The user tapped the wave at this time (ms), to play from there. */
        void onSeekWithinClip(int millis);
    }

    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_LEFT = 1;
    private static final int TOUCH_RIGHT = 2;
    private static final int TOUCH_SCROLL = 3;

    private final SoundWaveData waveData = new SoundWaveData(null);
    private final Paint wavePaint = new Paint();
    private final Paint outsidePaint = new Paint();
    private final Paint rangePaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Room for the time ruler above the wave. */
    private final float rulerHeight;
    /** Room for the handles' knobs below the wave. */
    private final float knobArea;
    private final float knobRadius;
    /** Space left of the wave's start (and right of its end), so a handle there can be grabbed. */
    private final float sidePadding;
    private final float handleSlop;
    private final int touchSlop;

    private SoundFile soundFile;
    private OnClipChangedListener listener;
    private List<SoundWaveData.TimePoint> timePoints = new ArrayList<>();
    private int clipLeft;
    private int clipRight;
    private int progress;
    private boolean seek;
    private float scroll;
    /** A new sound file waits for the view's size to pick the zoom that fits it. */
    private boolean fitPending;

    private int touchMode = TOUCH_NONE;
    private float downX;
    private float lastX;
    private boolean moved;

    public SoundWaveView(Context context) {
        this(context, null);
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rulerHeight = dp(20);
        knobRadius = dp(8);
        knobArea = knobRadius * 2 + dp(4);
        sidePadding = dp(12);
        handleSlop = dp(24);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        wavePaint.setColor(Color.WHITE);
        outsidePaint.setColor(0x66FFFFFF);
        progressPaint.setColor(0xFFFFC107);
        progressPaint.setStrokeWidth(dp(1));
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(dp(2));
        textPaint.setColor(0xB3FFFFFF);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        setWaveLineColor(0xFF424242);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setOnClipChangedListener(OnClipChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The colour of the band behind the clip's part of the wave (the theme's colour taken from its
     * background); the wave itself is white, brighter inside the clip than outside.
     */
    public void setWaveLineColor(int color) {
        rangePaint.setColor(color);
        invalidate();
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    /**
     * Shows a newly decoded song with the whole song as the clip, zoomed to fit the view, and
     * tells the listener the clip's start and end.
     */
    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        waveData.setZoomLevel(0);
        waveData.setAudioClip(soundFile.getAudioClip());
        clipLeft = 0;
        clipRight = getDuration();
        progress = 0;
        scroll = 0;
        fitPending = true;
        fitToView();
        updateTimePoints();
        notifyClipChanged();
        invalidate();
    }

    /**
     * Takes over the state of the view this one replaces (the layout of the other orientation):
     * song, clip, zoom, scroll and play position; the listener hears the clip again so the new
     * fields show it.
     */
    public void setEditorState(SoundWaveView other) {
        soundFile = other.soundFile;
        if (soundFile == null) {
            return;
        }
        waveData.setAudioClip(soundFile.getAudioClip());
        waveData.setZoomLevel(other.waveData.getZoomLevel());
        clipLeft = other.clipLeft;
        clipRight = other.clipRight;
        progress = other.progress;
        seek = other.seek;
        scroll = other.scroll;
        fitPending = other.fitPending;
        updateTimePoints();
        notifyClipChanged();
        invalidate();
    }

    private void notifyClipChanged() {
        if (listener != null) {
            listener.onLeftTimeChanged(clipLeft);
            listener.onRightTimeChanged(clipRight);
        }
    }

    // ---- time ----

    /** The song's length in milliseconds; 0 before a sound file is set. */
    public int getDuration() {
        return soundFile == null ? 0 : soundFile.getAudioClip().getDurationMillis();
    }

    public int getClipLeftMilliseconds() {
        return clipLeft;
    }

    public int getClipRightMilliseconds() {
        return clipRight;
    }

    /** The clip's length in milliseconds. */
    public int getClipDuration() {
        return clipRight - clipLeft;
    }

    /**
     * The shortest clip the handles can mark: the time one line of the wave stands for at the
     * current zoom (SoundWaveData's getMillisPerLine gives that time, in milliseconds).
     */
    public float getMinRangeTime() {
        return waveData.getMillisPerLine();
    }

    /** The waveform frame where the clip starts. */
    public int getStartFrame() {
        return soundFile == null ? 0 : soundFile.getAudioClip().millisToFrame(clipLeft);
    }

    /** The waveform frame where the clip ends (not included). */
    public int getEndFrame() {
        if (soundFile == null) {
            return 0;
        }
        AudioClip clip = soundFile.getAudioClip();
        return Math.min(clip.millisToFrame(clipRight), clip.getFrameCount());
    }

    /**
     * Moves the clip's start, kept within [0, clip end].
     *
     * @param notify whether the listener hears it (callers that update the fields themselves pass false)
     */
    public void setClipLeft(int millis, boolean notify) {
        clipLeft = Math.max(0, Math.min(millis, clipRight));
        if (notify && listener != null) {
            listener.onLeftTimeChanged(clipLeft);
        }
        invalidate();
    }

    /** Moves the clip's end, kept within [clip start, song length]; the listener is not told. */
    public void setClipRight(int millis) {
        clipRight = Math.max(clipLeft, Math.min(millis, getDuration()));
        invalidate();
    }

    /** The play position (ms); the wave scrolls to keep it in sight unless the user holds it. */
    public void setProgress(int progress) {
        this.progress = progress;
        float x = timeToX(progress) - scroll;
        if (touchMode == TOUCH_NONE && getWidth() > 0 && (x < 0 || x > getWidth())) {
            scrollTo(timeToX(progress) - getWidth() / 4f);
        }
        invalidate();
    }

    /** Whether the play position line shows; it does once playback has started. */
    public void setSeek(boolean seek) {
        this.seek = seek;
        invalidate();
    }

    // Content x (before scrolling) of a time, and the time at a content x.
    private float timeToX(int millis) {
        return sidePadding + millis / waveData.getMillisPerLine();
    }

    private int xToTime(float x) {
        int time = Math.round((x - sidePadding) * waveData.getMillisPerLine());
        return Math.max(0, Math.min(time, getDuration()));
    }

    // ---- zoom and scroll ----
    // SoundWaveData counts zoom levels as samples per line, so its levels run the other way:
    // its zoomIn puts more of the song on each line, which shows the wave smaller.

    public boolean canZoomIn() {
        return soundFile != null && waveData.canZoomOut();
    }

    public boolean canZoomOut() {
        return soundFile != null && getWidth() > 0 && waveData.canZoomIn();
    }

    public void zoomIn() {
        if (canZoomIn()) {
            int center = xToTime(scroll + getWidth() / 2f);
            waveData.zoomOut();
            afterZoom(center);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            int center = xToTime(scroll + getWidth() / 2f);
            waveData.zoomIn();
            afterZoom(center);
        }
    }

    /** Keeps the time that was in the middle there. */
    private void afterZoom(int centerTime) {
        updateTimePoints();
        scrollTo(timeToX(centerTime) - getWidth() / 2f);
    }

    private void scrollTo(float x) {
        float max = Math.max(0, sidePadding * 2 + waveData.getLineCount() - getWidth());
        scroll = Math.max(0, Math.min(x, max));
        invalidate();
    }

    /** Zooms a new song out until its wave is less than twice the view's width. */
    private void fitToView() {
        if (!fitPending || soundFile == null || getWidth() <= 0) {
            return;
        }
        fitPending = false;
        while (waveData.canZoomIn()) {
            waveData.zoomIn();
        }
        updateTimePoints();
    }

    private void updateTimePoints() {
        timePoints = new ArrayList<>();
        if (soundFile != null) {
            for (Object point : waveData.getTimePoints()) {
                timePoints.add((SoundWaveData.TimePoint) point);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The lines fill the height between the ruler and the knobs.
        waveData.setViewSize(w, Math.max(0, (int) (h - knobArea)), rulerHeight, sidePadding, 0);
        fitToView();
        updateTimePoints();
        scrollTo(scroll);
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null) {
            return;
        }
        int width = getWidth();
        float waveBottom = getHeight() - knobArea;
        float left = timeToX(clipLeft);
        float right = timeToX(clipRight);
        canvas.save();
        canvas.translate(-scroll, 0);
        for (SoundWaveData.TimePoint point : timePoints) {
            if (point.time >= scroll - width && point.time <= scroll + width * 2) {
                canvas.drawLine(point.time, rulerHeight - dp(4), point.time, rulerHeight, textPaint);
                canvas.drawText(point.label, point.time + dp(2), rulerHeight - dp(6), textPaint);
            }
        }
        canvas.drawRect(left, rulerHeight, right, waveBottom, rangePaint);
        int first = (int) Math.max(0, scroll - sidePadding);
        int last = (int) Math.min(waveData.getLineCount(), scroll + width - sidePadding + 1);
        if (last > first) {
            float[] lines = waveData.getVisibleLines(first, last);
            canvas.drawLines(lines, outsidePaint);
            // The clip's part of the wave in full white.
            canvas.save();
            canvas.clipRect(left, 0, right + 1, waveBottom);
            canvas.drawLines(lines, wavePaint);
            canvas.restore();
        }
        float knobY = waveBottom + knobArea / 2f;
        canvas.drawLine(left, rulerHeight, left, waveBottom, handlePaint);
        canvas.drawCircle(left, knobY, knobRadius, handlePaint);
        canvas.drawLine(right, rulerHeight, right, waveBottom, handlePaint);
        canvas.drawCircle(right, knobY, knobRadius, handlePaint);
        if (seek) {
            float x = timeToX(progress);
            canvas.drawLine(x, rulerHeight, x, waveBottom, progressPaint);
        }
        canvas.restore();
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || soundFile == null) {
            touchMode = TOUCH_NONE;
            return false;
        }
        float x = event.getX() + scroll;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                lastX = downX;
                moved = false;
                float toLeft = Math.abs(x - timeToX(clipLeft));
                float toRight = Math.abs(x - timeToX(clipRight));
                if (Math.min(toLeft, toRight) <= handleSlop) {
                    // On handles at one spot, the side of the touch picks the handle.
                    boolean left = toLeft < toRight || (toLeft == toRight && x < timeToX(clipLeft));
                    touchMode = left ? TOUCH_LEFT : TOUCH_RIGHT;
                } else {
                    touchMode = TOUCH_SCROLL;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                moveTouch(event, x);
                return true;
            case MotionEvent.ACTION_UP:
                if (touchMode == TOUCH_SCROLL && !moved && listener != null) {
                    listener.onSeekWithinClip(xToTime(x));
                }
                touchMode = TOUCH_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_NONE;
                return true;
            default:
                return true;
        }
    }

    /** A handle follows the finger, never closer to the other one than the shortest clip. */
    private void moveTouch(MotionEvent event, float x) {
        int minRange = (int) Math.ceil(getMinRangeTime());
        if (touchMode == TOUCH_LEFT) {
            int time = Math.max(0, Math.min(xToTime(x), clipRight - minRange));
            if (time != clipLeft) {
                setClipLeft(time, true);
            }
        } else if (touchMode == TOUCH_RIGHT) {
            int time = Math.min(getDuration(), Math.max(xToTime(x), clipLeft + minRange));
            if (time != clipRight) {
                setClipRight(time);
                if (listener != null) {
                    listener.onRightTimeChanged(clipRight);
                }
            }
        } else if (touchMode == TOUCH_SCROLL) {
            if (!moved && Math.abs(event.getX() - downX) > touchSlop) {
                moved = true;
            }
            if (moved) {
                scrollTo(scroll + lastX - event.getX());
            }
            lastX = event.getX();
        }
    }
}

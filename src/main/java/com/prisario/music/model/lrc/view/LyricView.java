package com.prisario.music.model.lrc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.lyric.LyricChangeListener;
import app.lyric.LyricLine;

import lrc.LyricProvider;
import lrc.LyricSourceProvider;

import util.DensityUtil;

/**
 * Shows the lyric of one song and follows the play time. What it draws comes from its
 * {@link LyricLine} (the scrolling list of lines, or a hint when there is no lyric); the view keeps
 * the style settings (size, colours, typeface, alignment) and hands them to each new line.
 */
public class LyricView extends View {

    /** Colour of the lines other than the current one. */
    private static final int NORMAL_TEXT_COLOR = 0xB3FFFFFF;

    private LyricLine lyricLine;
    private LyricSourceProvider lyricSource;
    private LyricChangeListener lyricTextChangeListener;
    private int currentTime;
    private int timeOffset;
    private int currentTextColor = 0xFFFFDB65;
    private float textSize;
    private int lineSpacing;
    private Typeface typeface = Typeface.DEFAULT;
    private int textAlign = 1;
    private boolean autoScroll;
    /** Set once the line used the current gesture, so the view's own click handling stays out. */
    private boolean touchTaken;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = DensityUtil.spToPx(context, 16);
        lineSpacing = DensityUtil.dp2px(context, 12);
    }

    /** The provider that may fill this view; an older one's results are dropped. */
    public void setLyricSource(LyricSourceProvider lyricSource) {
        this.lyricSource = lyricSource;
    }

    public LyricSourceProvider getLyricSource() {
        return lyricSource;
    }

    /** Shows line (null shows nothing) with this view's style and time. */
    public void setLyricLine(LyricLine line) {
        if (lyricLine != null) {
            lyricLine.onDetach(this);
        }
        lyricLine = line;
        if (line != null) {
            line.onAttach(this);
            applyStyle(line);
            if (getWidth() > 0) {
                line.setBounds(getWidth(), getHeight(), getPaddingStart(), getPaddingTop(), getPaddingEnd(), getPaddingBottom());
            }
            line.setAnimated(autoScroll);
            line.updateTime((long) currentTime + timeOffset);
        }
        if (lyricTextChangeListener != null) {
            lyricTextChangeListener.onLyricChanged(getLyricProvider());
        }
        invalidate();
    }

    private void applyStyle(LyricLine line) {
        line.setTextSize(textSize);
        line.setSubTextSize(textSize);
        line.setMainColor(currentTextColor);
        line.setHighlightColor(currentTextColor);
        line.setSubColor(NORMAL_TEXT_COLOR);
        line.setTypeface(typeface);
        line.setLineSpacing(lineSpacing);
    }

    /** The lyric shown, or null while there is none. */
    public LyricProvider getLyricProvider() {
        return lyricLine == null ? null : lyricLine.getLyricProvider();
    }

    /** True when the lines of a lyric are shown (not a hint). */
    public boolean hasLyric() {
        LyricProvider provider = getLyricProvider();
        return provider != null && provider.getState() == LyricProvider.STATE_LOADED;
    }

    /** Told the new lyric (null for none) each time the shown line changes. */
    public void setOnLyricTextChangeListener(LyricChangeListener listener) {
        this.lyricTextChangeListener = listener;
    }

    /** The play position in milliseconds. */
    public void setCurrentTime(int time) {
        currentTime = time;
        if (lyricLine != null) {
            lyricLine.updateTime((long) time + timeOffset);
        }
    }

    /** The song's lyric offset in milliseconds: a positive one shows each line that much earlier. */
    public void setTimeOffset(int offset) {
        timeOffset = offset;
        setCurrentTime(currentTime);
    }

    /** Colour of the line playing now. */
    public void setCurrentTextColor(int color) {
        currentTextColor = color;
        if (lyricLine != null) {
            lyricLine.setMainColor(color);
            lyricLine.setHighlightColor(color);
            invalidate();
        }
    }

    /** Text size in sp. */
    public void setTextSize(int sp) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        if (lyricLine != null) {
            lyricLine.setTextSize(textSize);
            lyricLine.setSubTextSize(textSize);
            invalidate();
        }
    }

    /** 0 plain, 1 bold, 2 italic (the choices of the lyric settings). */
    public void setTextTypeface(int style) {
        if (style == 1) {
            typeface = Typeface.DEFAULT_BOLD;
        } else if (style == 2) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        } else {
            typeface = Typeface.DEFAULT;
        }
        if (lyricLine != null) {
            lyricLine.setTypeface(typeface);
            invalidate();
        }
    }

    /** 0 start, 1 centre, 2 end. */
    public void setTextAlign(int align) {
        textAlign = align;
        invalidate();
    }

    public int getTextAlign() {
        return textAlign;
    }

    /**
     * True glides the lines to the current one; false jumps there. The play screen turns it on
     * only while the lyric is seen and the song plays.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (lyricLine != null) {
            lyricLine.setAnimated(autoScroll);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (lyricLine != null) {
            lyricLine.setBounds(w, h, getPaddingStart(), getPaddingTop(), getPaddingEnd(), getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lyricLine != null) {
            lyricLine.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchTaken = false;
        }
        if (lyricLine != null && lyricLine.onTouch(this, event)) {
            if (!touchTaken && action != MotionEvent.ACTION_DOWN) {
                // The line takes over a gesture the view had seen: end the view's press/click.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            touchTaken = true;
            return true;
        }
        if (touchTaken) {
            return true;
        }
        boolean handled = super.onTouchEvent(event);
        // A line that can be dragged needs the rest of the gesture even when nobody clicks.
        return handled || (action == MotionEvent.ACTION_DOWN && lyricLine != null && lyricLine.isTouchable());
    }
}

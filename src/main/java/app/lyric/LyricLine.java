package app.lyric;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.prisario.music.model.lrc.view.LyricView;

import lrc.LyricProvider;

/**
 * One way of drawing a song's lyric inside a {@link LyricView}: the view hands it its bounds, the
 * style settings and the play time, and lets it draw and take touches.
 */
public interface LyricLine {

    /** Called when the view starts showing this line. */
    void onAttach(LyricView lyricView);

    /** Called when the view stops showing this line. */
    void onDetach(LyricView lyricView);

    /** The view's size and paddings, in pixels. */
    void setBounds(int width, int height, int paddingStart, int paddingTop, int paddingEnd, int paddingBottom);

    /** Returns true when the touch was used. */
    boolean onTouch(LyricView lyricView, MotionEvent event);

    void draw(Canvas canvas);

    /** The play time in milliseconds, with the song's lyric offset already applied. */
    void updateTime(long time);

    void setTextSize(float textSize);

    void setSubTextSize(float subTextSize);

    void setMainColor(int color);

    void setSubColor(int color);

    void setOutlineColor(int color);

    void setHighlightColor(int color);

    void setShadowColor(int color);

    void setBold(boolean bold);

    void setLineSpacing(int lineSpacing);

    void setMaxLines(int maxLines);

    void setTypeface(Typeface typeface);

    void setScale(float scale);

    void setAnimType(int animType);

    void setShowTranslation(boolean showTranslation);

    void setAnimated(boolean animated);

    /** Forgets touch and scroll state, e.g. when the song changes. */
    void clearState();

    /** The lyric drawn, or null for a line that only shows a hint. */
    LyricProvider getLyricProvider();

    /** Whether the user may drag the lines to look at other parts of the lyric. */
    boolean isTouchable();

    /**
     * Marks the line as the one to catch the eye (e.g. a hint on the lock screen). Lines that have
     * no highlighted look keep their colours.
     */
    default void setHighlighted(boolean highlighted) {
    }
}

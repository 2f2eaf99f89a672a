package app.lyric;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.prisario.music.model.lrc.view.LyricView;

import java.util.ArrayList;
import java.util.List;

import lrc.LrcLine;
import lrc.LyricProvider;
import text.TextLayoutUtil;
import util.DensityUtil;

/**
 * The default lyric look: all lines in a list, the one playing now in the main colour and kept at
 * the middle of the view. Plain text without times is shown from its top without a current line.
 * The user can drag the list; a timed list goes back to the current line 3 seconds after.
 */
public class LyricListStyle implements LyricLine {

    private static final long BACK_DELAY = 3000;

    private final LyricProvider provider;
    private final TextPaint mainPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint subPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    /** The rows of each lyric line, and where each line starts in the list. */
    private final List<List<String>> rows = new ArrayList<>();
    private float[] tops = new float[0];
    private float listHeight;
    private int rowHeight;
    private float lineSpacing;
    private boolean animated;
    private int currentIndex = -1;
    /** List y shown at the middle of the bounds, and the user's drag away from it. */
    private float scrollY = Float.NaN;
    private float dragOffset;
    private boolean dragging;
    private float downY;
    private float lastY;
    private LyricView lyricView;
    private final Runnable backToCurrent = () -> {
        dragOffset = 0;
        invalidate();
    };

    public LyricListStyle(LyricProvider provider) {
        this.provider = provider;
    }

    private boolean isTimed() {
        return provider.getType() == LyricProvider.TYPE_TIMED;
    }

    private void layout() {
        rows.clear();
        int width = bounds.width();
        rowHeight = Math.max(DensityUtil.getLineHeight(mainPaint), DensityUtil.getLineHeight(subPaint));
        tops = new float[provider.getLineCount()];
        float y = 0;
        for (int i = 0; i < provider.getLineCount(); i++) {
            List<String> lineRows = new ArrayList<>();
            // Both paints break alike when their sizes match; the current line may be bold.
            TextLayoutUtil.breakLines(mainPaint, provider.getLine(i).getText(), width, lineRows, false);
            rows.add(lineRows);
            tops[i] = y;
            y += lineRows.size() * rowHeight + lineSpacing;
        }
        listHeight = Math.max(0, y - lineSpacing);
    }

    /** The list y that belongs at the middle of the bounds now. */
    private float targetY() {
        if (currentIndex >= 0 && currentIndex < tops.length) {
            return tops[currentIndex] + rows.get(currentIndex).size() * rowHeight / 2f;
        }
        // No current line: the list starts at the top of the bounds.
        return bounds.height() / 2f;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bounds.isEmpty()) {
            return;
        }
        float target = targetY();
        if (Float.isNaN(scrollY) || !animated || dragging) {
            scrollY = target;
        } else if (Math.abs(target - scrollY) > 1f) {
            // Glide a fifth of the way each frame.
            scrollY += (target - scrollY) / 5f;
            lyricView.postInvalidateOnAnimation();
        } else {
            scrollY = target;
        }
        float baseY = bounds.centerY() - (scrollY + dragOffset);
        int align = lyricView == null ? 1 : lyricView.getTextAlign();
        canvas.save();
        canvas.clipRect(bounds);
        for (int i = 0; i < rows.size(); i++) {
            List<String> lineRows = rows.get(i);
            float y = baseY + tops[i];
            if (y + lineRows.size() * rowHeight < bounds.top || y > bounds.bottom) {
                continue;
            }
            TextPaint paint = i == currentIndex ? mainPaint : subPaint;
            for (String row : lineRows) {
                float width = paint.measureText(row);
                float x;
                if (align == 0) {
                    x = bounds.left;
                } else if (align == 2) {
                    x = bounds.right - width;
                } else {
                    x = bounds.centerX() - width / 2f;
                }
                canvas.drawText(row, x, DensityUtil.getBaselineY(paint, y + rowHeight / 2f), paint);
                y += rowHeight;
            }
        }
        canvas.restore();
    }

    @Override
    public void updateTime(long time) {
        int index = -1;
        if (isTimed()) {
            LrcLine line = provider.findLine(time, false);
            index = line == null ? -1 : line.getIndex();
        }
        if (index != currentIndex) {
            currentIndex = index;
            invalidate();
        }
    }

    @Override
    public boolean onTouch(LyricView lyricView, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > ViewConfiguration.get(lyricView.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    lyricView.removeCallbacks(backToCurrent);
                }
                if (dragging) {
                    // Keep some part of the list at the middle of the view.
                    float offset = dragOffset - (event.getY() - lastY);
                    dragOffset = Math.max(-scrollY, Math.min(listHeight - scrollY, offset));
                    lastY = event.getY();
                    lyricView.invalidate();
                    return true;
                }
                lastY = event.getY();
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Plain text stays where the user read it.
                    if (isTimed()) {
                        lyricView.postDelayed(backToCurrent, BACK_DELAY);
                    }
                    return true;
                }
                return false;
            default:
                return dragging;
        }
    }

    @Override
    public void onAttach(LyricView lyricView) {
        this.lyricView = lyricView;
    }

    @Override
    public void onDetach(LyricView lyricView) {
        lyricView.removeCallbacks(backToCurrent);
        this.lyricView = null;
    }

    @Override
    public void setBounds(int width, int height, int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        bounds.set(paddingStart, paddingTop, width - paddingEnd, height - paddingBottom);
        layout();
    }

    @Override
    public void setTextSize(float textSize) {
        mainPaint.setTextSize(textSize);
        layout();
    }

    @Override
    public void setSubTextSize(float subTextSize) {
        subPaint.setTextSize(subTextSize);
        layout();
    }

    @Override
    public void setMainColor(int color) {
        mainPaint.setColor(color);
    }

    @Override
    public void setSubColor(int color) {
        subPaint.setColor(color);
    }

    /** The current line is drawn in the main colour, so there is no separate highlight. */
    @Override
    public void setHighlightColor(int color) {
    }

    /** Lines are drawn without outline. */
    @Override
    public void setOutlineColor(int color) {
    }

    /** Lines are drawn without shadow. */
    @Override
    public void setShadowColor(int color) {
    }

    @Override
    public void setBold(boolean bold) {
        mainPaint.setFakeBoldText(bold);
    }

    @Override
    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        layout();
    }

    /** The list shows every line. */
    @Override
    public void setMaxLines(int maxLines) {
    }

    @Override
    public void setTypeface(Typeface typeface) {
        mainPaint.setTypeface(typeface);
        subPaint.setTypeface(typeface);
        layout();
    }

    /** The list is drawn at its text size; it has no zoom. */
    @Override
    public void setScale(float scale) {
    }

    /** The only animation is the glide set by setAnimated. */
    @Override
    public void setAnimType(int animType) {
    }

    /** The lyric files hold no translation lines. */
    @Override
    public void setShowTranslation(boolean showTranslation) {
    }

    @Override
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    @Override
    public void clearState() {
        dragging = false;
        dragOffset = 0;
        scrollY = Float.NaN;
        if (lyricView != null) {
            lyricView.removeCallbacks(backToCurrent);
        }
    }

    @Override
    public LyricProvider getLyricProvider() {
        return provider;
    }

    @Override
    public boolean isTouchable() {
        return true;
    }

    private void invalidate() {
        if (lyricView != null) {
            lyricView.postInvalidate();
        }
    }
}

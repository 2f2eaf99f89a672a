/*
 * Shows the lyric line playing at lastTime in the main paint, followed by as many upcoming lines
 * as the line budget allows in the sub paint. updateTime, setBounds, setMaxLines and the size,
 * spacing and typeface setters rebuild mainLines and subLines through buildLines. draw only paints
 * those cached lists, stacked and centered vertically. The view from onAttach is used for redraw
 * requests and to derive the 8 dp shrink floor.
 */
package app.lyric;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.prisario.music.model.lrc.view.LyricView;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtil;
import text.TextLayoutUtil;
import lrc.LrcLine;
import lrc.LyricProvider;

public class LyricScrollStyle implements LyricLine {

    /**
     * Set by onAttach and cleared by onDetach; invalidateView does nothing while it is null.
     */
    private LyricView lyricView;

    // 绘制
    private final List<String> mainLines;
    private final List<String> subLines;
    private final List<String> tempLines;
    private final TextPaint mainPaint;
    private final TextPaint subPaint;
    private final LyricProvider lyricProvider;
    private final Rect bounds;
    private float textSize;
    private float lineSpacing;
    /**
     * Smallest main text size the shrink loop reaches; it is 0 until onAttach sets it from 8 dp.
     */
    private float margin = 0F;
    /**
     * Playback time last passed to updateTime; buildLines uses it to find the current line.
     */
    private long lastTime;

    public LyricScrollStyle(LyricProvider lyricProvider) {
        this.lyricProvider = lyricProvider;
        bounds = new Rect();

        mainPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setTextAlign(Paint.Align.CENTER);

        subPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        subPaint.setTextAlign(Paint.Align.CENTER);

        mainLines = new ArrayList<>();
        subLines = new ArrayList<>();
        tempLines = new ArrayList<>();
    }

    private void buildLines() {
        mainLines.clear();
        subLines.clear();
        // With empty bounds, no lyric state, or no line at lastTime, both lists stay empty and
        // draw returns early.
        if (bounds.isEmpty() || lyricProvider.getState() == LyricProvider.STATE_NONE) {
            return;
        }
        // maxLines is a shared budget: each wrapped row of the current line, then of each
        // following line, uses one, and building stops when it reaches 0.
        int maxLines = this.maxLines;
        LrcLine lrcMain = lyricProvider.findLine(lastTime, false);
        if (lrcMain == null) return;
        float textSize = this.textSize;
        // Five sizes step from textSize down to margin in quarters, so textSize 40 with margin 20
        // tries 40, 35, 30, 25 and 20. The first size whose wrap fits maxLines wins, and a
        // maxLines of 1 keeps the full size and only truncates.
        float decreaseSize = (textSize - margin) / 4f;
        for (int i = 0; i < 5; i++) {
            mainPaint.setTextSize(textSize - decreaseSize * i);
            String lineText = lrcMain.getText();
            tempLines.clear();
            TextLayoutUtil.breakLines(mainPaint, lineText, bounds.width(), tempLines, false);
            if (this.maxLines == 1 || tempLines.size() <= this.maxLines) {
                break;
            }
        }
        for (String s : tempLines) {
            mainLines.add(s);
            if (--maxLines <= 0) return;
        }
        // Remaining rows come from the lines after the current one, wrapped at the sub paint's
        // size, which setSubTextSize sets and this loop never shrinks.
        for (int i = lrcMain.getIndex() + 1; i < lyricProvider.getLineCount(); i++) {
            LrcLine lrcSub = lyricProvider.getLine(i);
            tempLines.clear();
            TextLayoutUtil.breakLines(subPaint, lrcSub.getText(), bounds.width(), tempLines, false);
            for (String s : tempLines) {
                subLines.add(s);
                if (--maxLines <= 0) return;
            }
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        // Values of zero or less are ignored, keeping the previous budget, which defaults to 1.
        if (maxLines > 0) {
            this.maxLines = maxLines;
            buildLines();
        }
    }

    @Override
    public void onAttach(LyricView lyricView) {
        this.lyricView = lyricView;
        // margin is computed only once, on the first attach with a non-null view.
        if (lyricView != null && margin == 0F) {
            margin = DensityUtil.dp2pxFloat(lyricView.getContext(), 8F);
        }
    }

    @Override
    public void onDetach(LyricView lyricView) {
        this.lyricView = null;
    }

    @Override
    public void setBounds(int width, int height, int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        this.bounds.set(paddingStart, paddingTop, width - paddingEnd, height - paddingBottom);
        // A new width changes wrapping, so the lines are rebuilt.
        buildLines();
    }

    @Override
    public boolean onTouch(LyricView lyricView, MotionEvent event) {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mainLines.isEmpty() && subLines.isEmpty()) {
            return;
        }

        int mainSize = mainLines.size();
        int subSize = subLines.size();
        int mainLineHeight = DensityUtil.getLineHeight(mainPaint);
        int subLineHeight = DensityUtil.getLineHeight(subPaint);
        float spaceHeight = this.lineSpacing;
        float mainHeight = mainSize * mainLineHeight + spaceHeight * (mainSize - 1);
        float subHeight = subSize * subLineHeight + spaceHeight * (subSize - 1);
        // The stack is centered in the bounds but never starts above half a main line. Two main
        // rows of height 30 with spacing 10 give 70, and one sub row of 20 gives 20, so a bounds
        // height of 200 yields max(15.5, 55) = 55.
        float startY = Math.max(mainLineHeight / 2f + 0.5f, (bounds.height() - mainHeight - subHeight) / 2);

        float centerX = bounds.centerX();
        // Converted once; each row then advances by its own line height plus lineSpacing, with sub
        // rows continuing below the main rows.
        startY = DensityUtil.getBaselineY(mainPaint, startY);
        for (String s : mainLines) {
            canvas.drawText(s, centerX, startY, mainPaint);
            startY += mainLineHeight + spaceHeight;
        }
        for (String s : subLines) {
            canvas.drawText(s, centerX, startY, subPaint);
            startY += subLineHeight + spaceHeight;
        }
    }

    /**
     * Starts at 1, so only the first wrapped row of the current line shows until setMaxLines
     * raises it.
     */
    private int maxLines = 1;

    @Override
    public boolean isTouchable() {
        return true;
    }

    @Override
    public void setTextSize(float textSize) {
        // Changes the starting size of the shrink loop, so the lines are rebuilt and a redraw is
        // posted.
        this.textSize = textSize;
        buildLines();
        invalidateView();
    }

    @Override
    public void setSubTextSize(float subTextSize) {
        subPaint.setTextSize(subTextSize);
        buildLines();
    }

    @Override
    public void setMainColor(int color) {
        mainPaint.setColor(color);
    }

    @Override
    public void setSubColor(int color) {
        subPaint.setColor(color);
    }

    @Override
    public void setOutlineColor(int color) {

    }

    @Override
    public void setHighlightColor(int color) {

    }

    @Override
    public void setShadowColor(int color) {

    }

    @Override
    public void setBold(boolean bold) {

    }

    @Override
    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
        buildLines();
    }

    @Override
    public void setTypeface(Typeface typeface) {
        // Only the main paint takes the typeface; upcoming lines keep the sub paint's typeface.
        mainPaint.setTypeface(typeface);
        buildLines();
    }

    @Override
    public void setScale(float scale) {
    }

    @Override
    public void setAnimType(int animType) {

    }

    @Override
    public void updateTime(long time) {
        // Rebuilds only when the time actually changed, so repeated ticks at the same position
        // cause no relayout.
        if (lastTime != time) {
            lastTime = time;
            buildLines();
            invalidateView();
        }
    }

    @Override
    public void setShowTranslation(boolean showTranslation) {

    }

    @Override
    public void clearState() {

    }

    @Override
    public void setAnimated(boolean animated) {

    }

    @Override
    public LyricProvider getLyricProvider() {
        return lyricProvider;
    }

    private void invalidateView() {
        if (this.lyricView != null) {
            lyricView.postInvalidate();
        }
    }
}

/*
 * Draws one fixed hint text, centered vertically inside the padded view bounds, wrapping it and
 * shrinking the font until it fits maxLines; it can also act as a tap target. draw calls
 * drawLines, which also records the painted area in textBounds, and onTouch hit-tests presses
 * against that rectangle, so touches only register after a draw. Most LyricLine setters do nothing
 * here, and the hint's size and color come from setSubTextSize and setSubColor. With autoHide set,
 * onAttach blanks the text after 8 seconds.
 */
package app.lyric;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.music.model.lrc.view.LyricView;

import java.util.ArrayList;
import java.util.List;

import text.TextLayoutUtil;
import util.DensityUtil;
import lrc.LyricProvider;

public class LyricHintStyle implements LyricLine {
    private String text;
    // 绘制的文本行
    private final List<String> lines;
    private Paint paint;
    private float lineSpacing;
    // 文本宽高
    private final RectF textBounds;
    // 裁剪的范围
    private final Rect bounds;

    private boolean pressed;
    /**
     * -1, or any value of 0 or less, means no line limit, so the shrink loop stops at the full
     * size.
     */
    private int maxLines = -1;
    private View.OnClickListener clickListener;

    /**
     * Starting size for the shrink loop; only setSubTextSize changes it, and minTextSize sets the
     * step size.
     */
    private float textSize = 32f;
    private float minTextSize = 12f;
    /**
     * The default 1 falls into the centered case.
     */
    private int gravity = 1;

    public LyricHintStyle(String text) {
        this(text, null);
    }

    private boolean autoHide;

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    public LyricHintStyle(String text, View.OnClickListener clickListener) {
        this.text = text;
        this.clickListener = clickListener;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.lines = new ArrayList<>();
        // Spacing starts from the default paint's font spacing and is not recomputed when the size
        // changes; only setLineSpacing with a negative value reads it again.
        this.lineSpacing = paint.getFontSpacing();
        textBounds = new RectF();
        bounds = new Rect();
    }

    private void drawLines(Canvas canvas) {
        List<String> lines = this.lines;
        // 调整文字大小
        float decreaseSize = (textSize - minTextSize) / 5f;
        // Tries five sizes, stepping down by a fifth of (textSize - minTextSize), and keeps the
        // first size whose wrap fits maxLines. With 32 and 12 the step is 4, so 32, 28, 24, 20 and
        // 16 are tried, and 16 stays if nothing fits.
        for (int i = 0; i < 5; i++) {
            paint.setTextSize(textSize - decreaseSize * i);
            // lines is reused between attempts, so it must be cleared before each wrap.
            lines.clear();
            TextLayoutUtil.breakLines(paint, text, bounds.width(), lines, true);
            if (this.maxLines <= 0 || lines.size() <= maxLines) {
                break;
            }
        }

        // Wrapped lines beyond maxLines are dropped, not drawn.
        int maxLines = this.maxLines;
        int lineSize = lines.size();
        if (maxLines > 0 && lineSize > maxLines) {
            lineSize = maxLines;
        }
        // Block height is n line heights at the font size plus n-1 gaps: with size 20, spacing 10
        // and two lines it is 50, so a centerY of 100 gives an offsetY of 75.
        float textHeight = paint.getTextSize() * lineSize + lineSpacing * (lineSize - 1);
        float offsetY = bounds.centerY() - textHeight / 2;
        float width = 0;
        for (int i = 0; i < lineSize; i++) {
            String text = lines.get(i);
            float textWidth = paint.measureText(text);
            if (width < textWidth) {
                width = textWidth;
            }
            // Vertical middle of line i, which is 85 and 115 in the example above; getBaselineY
            // turns it into the y passed to drawText.
            float textY = offsetY + paint.getTextSize() / 2 + i * (paint.getTextSize() + lineSpacing);

            // 0 左对齐，2 右对齐，其余居中
            float textX;
            if (gravity == 0) {
                textX = bounds.left;
            } else if (gravity == 2) {
                textX = bounds.right - textWidth - 0.5f;
            } else {
                textX = bounds.centerX() - textWidth / 2;
            }
            canvas.drawText(text, textX, DensityUtil.getBaselineY(paint, textY), paint);
        }

        // textBounds is the tap target for onTouch. It spans the widest line by the block height,
        // is padded by lineSpacing above and below, and is placed with the same gravity and
        // vertical centering as the text.
        textBounds.set(0, 0, width, textHeight);
        // With no text, the width is 0 and the rectangle stays empty, so the contains test in
        // onTouch fails.
        if (!textBounds.isEmpty()) {
            textBounds.inset(0, -lineSpacing);
            float textX;
            if (gravity == 0) {
                textX = bounds.left;
            } else if (gravity == 2) {
                textX = bounds.right - textBounds.width();
            } else {
                textX = bounds.centerX() - textBounds.width() / 2;
            }
            float textY = bounds.centerY() - textBounds.height() / 2;
            textBounds.offsetTo(textX, textY);
        }
    }

    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    @Override
    public void onAttach(LyricView lyricView) {
        // Clears text 8000 ms after attach, so draw paints nothing and onTouch ignores touches.
        if (autoHide) lyricView.postDelayed(() -> {
            text = "";
            lyricView.invalidate();
        }, 8000);
    }

    @Override
    public void onDetach(LyricView lyricView) {
    }

    @Override
    public void setBounds(int width, int height, int paddingStart, int paddingTop, int paddingEnd, int paddingBottom) {
        // Bounds are the view size minus padding; drawLines wraps text to this width.
        this.bounds.set(paddingStart, paddingTop, width - paddingEnd, height - paddingBottom);
    }

    @Override
    public boolean onTouch(LyricView lyricView, MotionEvent event) {
        // Null or empty text ignores all touches.
        if (TextUtils.isEmpty(text))
            return false;

        if (!lyricView.isEnabled())
            return false;

        switch (event.getAction()) {
            // A press starts only when a click listener exists and the touch lands inside
            // textBounds from the last draw; returning true claims the gesture and posts a redraw.
            case MotionEvent.ACTION_DOWN:
                pressed = false;
                if (clickListener != null) {
                    pressed = textBounds.contains(event.getX(), event.getY());
                }
                if (pressed) {
                    lyricView.postInvalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // UP fires the click only if DOWN started inside the text, then falls into the
                // CANCEL branch to clear pressed.
                if (pressed && clickListener != null) {
                    clickListener.onClick(lyricView);
                }
                // 没 break
            case MotionEvent.ACTION_CANCEL:
                if (pressed) {
                    pressed = false;
                    lyricView.postInvalidate();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public void updateTime(long time) {
    }

    /**
     * Ignored; the hint's size comes from setSubTextSize.
     */
    @Override
    public void setTextSize(float textSize) {
    }

    @Override
    public void setMainColor(int color) {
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
    public void draw(Canvas canvas) {
        Rect bounds = this.bounds;
        // Nothing is drawn, and textBounds is not updated, until the bounds have a positive width.
        if (bounds == null || bounds.width() <= 0) return;

        drawLines(canvas);
    }

    @Override
    public void setLineSpacing(int lineSpacing) {
        // A negative value restores the font spacing at the paint's current size.
        if (lineSpacing >= 0) {
            this.lineSpacing = lineSpacing;
        } else {
            this.lineSpacing = paint.getFontSpacing();
        }
    }

    @Override
    public LyricProvider getLyricProvider() {
        return null;
    }

    @Override
    public boolean isTouchable() {
        return false;
    }

    @Override
    public void setSubTextSize(float subTextSize) {
        // Sets both the shrink loop's starting size and the paint, so it also affects the
        // getFontSpacing value used by setLineSpacing with a negative value.
        this.textSize = subTextSize;
        this.paint.setTextSize(subTextSize);
    }

    @Override
    public void setSubColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setTypeface(Typeface typeface) {
    }

    @Override
    public void setScale(float scale) {
    }

    @Override
    public void setAnimType(int animType) {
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
}

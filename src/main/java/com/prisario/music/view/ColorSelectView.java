package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of colour swatches to pick a colour from (the colour of a picture theme, the lyric
 * colour). The chosen swatch wears a ring; a tap on another one chooses it and tells the
 * {@link OnColorChangedListener}.
 */
public class ColorSelectView extends View {

    /** Told of each colour the user chooses. */
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /** Told of a colour the user settles on (the lyric colour setting). */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /** The swatches, the app's default theme colour first; white last, as it can be hidden. */
    private static final int[] COLORS = {
            0xFF0ECFFF, 0xFF2979FF, 0xFF7C4DFF, 0xFFFF4081, 0xFFFF5252,
            0xFFFF9800, 0xFFFFD600, 0xFF4CAF50, 0xFFFFFFFF
    };
    private static final int WHITE = 0xFFFFFFFF;

    private final List<Integer> colors = new ArrayList<>();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int color = COLORS[0];
    private OnColorChangedListener onColorChangedListener;

    public ColorSelectView(Context context) {
        this(context, null);
    }

    public ColorSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * density);
        setShowWhiteColor(true);
    }

    /** Whether white is offered; it is no use where the colour is drawn on white. */
    public void setShowWhiteColor(boolean show) {
        colors.clear();
        for (int c : COLORS) {
            if (show || c != WHITE) {
                colors.add(c);
            }
        }
        invalidate();
    }

    /** Marks the swatch of this colour as chosen (none when it is not one of the swatches). */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (40 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) colors.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellWidth();
        float top = getPaddingTop();
        float height = getHeight() - top - getPaddingBottom();
        float radius = Math.min(cell, height) / 2f - 4 * density;
        if (radius <= 0) {
            return;
        }
        float cy = top + height / 2f;
        for (int i = 0; i < colors.size(); i++) {
            int c = colors.get(i);
            float cx = getPaddingLeft() + cell * i + cell / 2f;
            fillPaint.setColor(c);
            boolean chosen = c == color;
            // The chosen swatch shrinks inside a ring of its own colour.
            canvas.drawCircle(cx, cy, chosen ? radius - 4 * density : radius, fillPaint);
            if (chosen) {
                ringPaint.setColor(c);
                canvas.drawCircle(cx, cy, radius - density, ringPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || colors.isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = (int) ((event.getX() - getPaddingLeft()) / cellWidth());
            if (index >= 0 && index < colors.size()) {
                int chosen = colors.get(index);
                if (chosen != color) {
                    setColor(chosen);
                    if (onColorChangedListener != null) {
                        onColorChangedListener.onColorChanged(chosen);
                    }
                }
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}

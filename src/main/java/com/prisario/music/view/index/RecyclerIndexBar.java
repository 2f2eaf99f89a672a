package com.prisario.music.view.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtil;

/**
 * The letter column beside a sorted list: touching or sliding over a letter jumps the list to
 * the first row under it (see {@link IndexHelper}, which fills the letters and follows the
 * touches). The letter being touched is drawn in the accent colour. The letters keep to the part
 * of the bar on the screen: an app bar that is not yet scrolled away pushes the bar's foot below
 * it.
 */
public class RecyclerIndexBar extends View {

    /** Told which letter the finger is on. */
    public interface OnIndexTouchListener {
        void onIndexTouched(int index, String letter);
    }

    private final List<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textColor = 0xFF808080;
    private int selectedColor = 0xFF2196F3;
    private int touchedIndex = -1;
    private OnIndexTouchListener listener;
    private AppBarLayout appBar;
    /** How much of the bar's foot the app bar pushes off the screen: its scroll range not yet scrolled. */
    private int hiddenHeight;
    private final AppBarLayout.OnOffsetChangedListener offsetListener = (bar, offset) -> {
        hiddenHeight = bar.getTotalScrollRange() + offset;
        invalidate();
    };

    public RecyclerIndexBar(Context context) {
        this(context, null);
    }

    public RecyclerIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DensityUtil.dp2pxFloat(context, 11));
    }

    /** The letters shown, top to bottom; none hides the bar. */
    public void setLetters(List<String> letters) {
        this.letters.clear();
        if (letters != null) {
            this.letters.addAll(letters);
        }
        touchedIndex = -1;
        setVisibility(this.letters.isEmpty() ? GONE : VISIBLE);
        invalidate();
    }

    public void setOnIndexTouchListener(OnIndexTouchListener listener) {
        this.listener = listener;
    }

    /** Colours of the letters and of the touched one. */
    public void setColors(int textColor, int selectedColor) {
        this.textColor = textColor;
        this.selectedColor = selectedColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = DensityUtil.dp2px(getContext(), 20) + getPaddingLeft() + getPaddingRight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(resolveSize(width, widthMeasureSpec), MeasureSpec.EXACTLY),
                heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        appBar = RecyclerLocationView.findAppBar(this);
        if (appBar != null) {
            appBar.addOnOffsetChangedListener(offsetListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (appBar != null) {
            appBar.removeOnOffsetChangedListener(offsetListener);
            appBar = null;
        }
        super.onDetachedFromWindow();
    }

    private float slotHeight() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom() - hiddenHeight;
        return letters.isEmpty() ? 0 : height / (float) letters.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float slot = slotHeight();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centring = -(paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == touchedIndex ? selectedColor : textColor);
            float y = getPaddingTop() + slot * i + slot / 2 + centring;
            canvas.drawText(letters.get(i), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float slot = slotHeight();
                int index = slot <= 0 ? 0 : (int) ((event.getY() - getPaddingTop()) / slot);
                index = Math.max(0, Math.min(letters.size() - 1, index));
                if (index != touchedIndex) {
                    touchedIndex = index;
                    invalidate();
                    if (listener != null) {
                        listener.onIndexTouched(index, letters.get(index));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchedIndex = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

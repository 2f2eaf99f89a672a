package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that lays a colour over its picture (e.g. a light dark veil on album art under
 * white text). A collapsing header can deepen the veil with {@link #setMaskFraction}: at 1 the
 * veil's alpha is doubled (at most opaque), so the title stays readable as the header shrinks.
 */
public class MaskImageView extends AppCompatImageView {

    private int maskColor = Color.TRANSPARENT;
    private float maskFraction;

    public MaskImageView(Context context) {
        super(context);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The ARGB colour drawn over the picture; transparent draws nothing. */
    public void setMaskColor(int color) {
        if (maskColor != color) {
            maskColor = color;
            invalidate();
        }
    }

    /** How far (0..1) the veil deepens towards twice its alpha. */
    public void setMaskFraction(float fraction) {
        fraction = Math.max(0f, Math.min(1f, fraction));
        if (maskFraction != fraction) {
            maskFraction = fraction;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int alpha = Color.alpha(maskColor);
        if (alpha == 0) {
            return;
        }
        alpha = Math.min(255, Math.round(alpha * (1f + maskFraction)));
        canvas.drawColor((alpha << 24) | (maskColor & 0x00FFFFFF));
    }
}

/*
 * Lets the user pick a colour kept as HSV in one array plus a separate alpha. onSizeChanged lays
 * out the square and the hue bar and builds the bar's gradient; onDraw paints the square from the
 * current hue and places markers from hsv; onTouchEvent records which part a drag began in so that
 * pick changes only that part's components. Both rectangles start empty, so nothing is drawn and
 * no touch is taken until the view has been sized.
 */
package com.prisario.music.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A free colour picker: a square for saturation (left to right) and brightness (top to bottom)
 * above a bar of hues. Dragging in either chooses a colour and tells the
 * {@link OnColorChangedListener}; {@link #setColor} shows a colour without telling it.
 */
public class ColorPickerView extends View {

    /** Told of each colour the user picks. */
    public interface OnColorChangedListener {
        void onColorSelected(int color);
    }

    /**
     * The stops are spread evenly, since no positions are given, and the first and last are equal,
     * so x maps linearly onto hue 0 to 360 just as pick and onDraw assume.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private final float density;
    private final Paint squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF squareRect = new RectF();
    private final RectF hueRect = new RectF();
    /** Hue (0-360), saturation and value (0-1) of the colour shown. */
    private final float[] hsv = {0f, 1f, 1f};
    /**
     * hsv holds no alpha, so it is kept here; setColor stores it and pick never changes it, so a
     * picked colour keeps the alpha last set.
     */
    private int alpha = 0xFF;
    /** Which part the running drag began in: 0 none, 1 the square, 2 the hue bar. */
    private int dragTarget;
    private OnColorChangedListener listener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
        markerPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** Shows {@code color}; the listener is not told. */
    public void setColor(int color) {
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    /** The colour shown. */
    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes scale with density. At density 1 and h of 40, the bar's top is 40 - 8 - 24 = 8 and
        // the square's bottom is max(8, 8 - 16) = 8, so the square has no height and onDraw draws
        // nothing.
        float gap = 16 * density;
        float barHeight = 24 * density;
        float padding = 8 * density;
        hueRect.set(padding, h - padding - barHeight, w - padding, h - padding);
        squareRect.set(padding, padding, w - padding, Math.max(padding, hueRect.top - gap));
        // The bar's gradient depends only on its width, so it is built once per size rather than
        // on every draw.
        huePaint.setShader(new LinearGradient(hueRect.left, 0, hueRect.right, 0, HUES, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (squareRect.width() <= 0 || squareRect.height() <= 0) {
            return;
        }
        // White to the pure hue across, then darkened towards black downwards.
        int pureHue = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        Shader saturation = new LinearGradient(squareRect.left, 0, squareRect.right, 0, Color.WHITE, pureHue, Shader.TileMode.CLAMP);
        Shader value = new LinearGradient(0, squareRect.top, 0, squareRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        // MULTIPLY scales the saturation gradient by the white-to-black one, so the top row shows
        // the saturation gradient itself and the bottom row is black.
        squarePaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
        canvas.drawRect(squareRect, squarePaint);
        canvas.drawRect(hueRect, huePaint);

        float x = squareRect.left + hsv[1] * squareRect.width();
        // Brightness is inverted on the way down: value 1 puts the marker on the top edge and
        // value 0 on the bottom.
        float y = squareRect.top + (1f - hsv[2]) * squareRect.height();
        canvas.drawCircle(x, y, 8 * density, markerPaint);
        float hueX = hueRect.left + hsv[0] / 360f * hueRect.width();
        canvas.drawRect(hueX - 3 * density, hueRect.top - 2 * density, hueX + 3 * density, hueRect.bottom + 2 * density, markerPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The square is tested first. Returning false for a touch outside both parts gives
                // up the whole gesture, so later moves never arrive.
                dragTarget = squareRect.contains(x, y) ? 1 : hueRect.contains(x, y) ? 2 : 0;
                if (dragTarget == 0) {
                    return false;
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touch point itself is a pick
            case MotionEvent.ACTION_MOVE:
                pick(x, y);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the target makes pick do nothing until the next down chooses a part.
                dragTarget = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void pick(float x, float y) {
        if (dragTarget == 1) {
            // Clamping pins drags past an edge to it: any x beyond the right edge gives saturation
            // 1.
            hsv[1] = clamp((x - squareRect.left) / squareRect.width());
            hsv[2] = 1f - clamp((y - squareRect.top) / squareRect.height());
        } else if (dragTarget == 2) {
            // A touch halfway across the bar gives 0.5 × 360 = 180.
            hsv[0] = clamp((x - hueRect.left) / hueRect.width()) * 360f;
        } else {
            return;
        }
        invalidate();
        // The listener hears every move of a drag, not only the release.
        if (listener != null) {
            listener.onColorSelected(getColor());
        }
    }

    private static float clamp(float f) {
        return Math.max(0f, Math.min(1f, f));
    }
}

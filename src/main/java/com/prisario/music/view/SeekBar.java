package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import util.ColorUtil;
import util.DensityUtil;

/**
 * The app's seek bar (playback progress, volume, equalizer bands, theme sliders): a progress
 * drawable (track and a clipped progress layer, as ColorUtil.createProgressDrawable makes) with a
 * round thumb in the theme colour. It runs along its longer side: a bar taller than wide (the
 * equalizer bands) fills from the bottom up. With an overlay text colour set, the thumb is larger
 * and shows the value in that colour.
 */
public class SeekBar extends View {

    /** Told of progress changes and of the user's drags. */
    public interface OnSeekBarChangeListener {
        /** {@code fromUser}: the user dragged or tapped the bar. */
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    private int max = 100;
    private int progress;
    private Drawable progressDrawable;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The halo around the thumb while it is held; no colour, no halo. */
    private final Paint haloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean hasOverlayText;
    private OnSeekBarChangeListener listener;
    private final float thumbRadius;
    private final float overlayThumbRadius;
    private final int trackThickness;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = DensityUtil.dp2pxFloat(context, 6);
        overlayThumbRadius = DensityUtil.dp2pxFloat(context, 11);
        trackThickness = DensityUtil.dp2px(context, 4);
        thumbPaint.setColor(0xFF2196F3);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtil.dp2pxFloat(context, 10));
        setProgressDrawable(ColorUtil.createProgressDrawable(0x33808080, 0xFF2196F3, trackThickness / 2f));
        setClickable(true);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    /** The largest value; the progress is kept within it. */
    public void setMax(int max) {
        this.max = Math.max(0, max);
        if (progress > this.max) {
            progress = this.max;
        }
        updateLevel();
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** Sets the progress as the app's own change (the listener gets fromUser false). */
    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    /** Sets the progress, kept within 0..max; the listener hears of a change with fromUser. */
    public void setProgress(int progress, boolean fromUser) {
        progress = Math.max(0, Math.min(max, progress));
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        updateLevel();
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
    }

    /** The track and progress; a LayerDrawable's android.R.id.progress layer shows the value. */
    public void setProgressDrawable(Drawable drawable) {
        if (progressDrawable != null) {
            progressDrawable.setCallback(null);
        }
        progressDrawable = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
        updateLevel();
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbPaint.setColor(color);
        invalidate();
    }

    /** The colour of the halo around the thumb while it is held (drawn faint, at 20% alpha). */
    public void setThumbOverlayColor(int color) {
        haloPaint.setColor(color);
        haloPaint.setAlpha(Color.alpha(color) / 5);
        invalidate();
    }

    /** Shows the value on an enlarged thumb, in {@code color}. */
    public void setOverlayTextColor(int color) {
        hasOverlayText = true;
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == progressDrawable || super.verifyDrawable(who);
    }

    private void updateLevel() {
        if (progressDrawable == null) {
            return;
        }
        // Drawable levels run from 0 to 10000; the clip layer shows that share of the track.
        int level = max == 0 ? 0 : (int) (10000L * progress / max);
        Drawable layer = progressDrawable instanceof LayerDrawable
                ? ((LayerDrawable) progressDrawable).findDrawableByLayerId(android.R.id.progress) : null;
        if (layer != null) {
            layer.setLevel(level);
        } else {
            progressDrawable.setLevel(level);
        }
    }

    private boolean isVertical() {
        return getHeight() > getWidth();
    }

    private float currentThumbRadius() {
        float radius = hasOverlayText ? overlayThumbRadius : thumbRadius;
        return isPressed() && !hasOverlayText ? radius * 1.3f : radius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thickness = (int) (2 * overlayThumbRadius) + getPaddingTop() + getPaddingBottom();
        int length = DensityUtil.dp2px(getContext(), 200);
        setMeasuredDimension(resolveSize(length, widthMeasureSpec), resolveSize(thickness, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean vertical = isVertical();
        int length = vertical ? getHeight() : getWidth();
        int thickness = vertical ? getWidth() : getHeight();
        float inset = hasOverlayText ? overlayThumbRadius : thumbRadius * 1.3f;
        canvas.save();
        if (vertical) {
            // Drawn as a horizontal bar turned a quarter left, so it fills from the bottom.
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }
        int centre = thickness / 2;
        if (progressDrawable != null) {
            progressDrawable.setBounds((int) inset, centre - trackThickness / 2,
                    length - (int) inset, centre - trackThickness / 2 + trackThickness);
            progressDrawable.draw(canvas);
        }
        float along = inset + (length - 2 * inset) * (max == 0 ? 0f : (float) progress / max);
        if (isEnabled()) {
            if (isPressed() && haloPaint.getAlpha() != 0) {
                canvas.drawCircle(along, centre, currentThumbRadius() * 2, haloPaint);
            }
            canvas.drawCircle(along, centre, currentThumbRadius(), thumbPaint);
        }
        canvas.restore();
        if (hasOverlayText) {
            float x = vertical ? centre : along;
            float y = vertical ? getHeight() - along : centre;
            float baseline = y - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(progress), x, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // A drag along the bar must not scroll the list or page around it.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    trackTouch(event);
                }
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTouch(MotionEvent event) {
        boolean vertical = isVertical();
        int length = vertical ? getHeight() : getWidth();
        float inset = hasOverlayText ? overlayThumbRadius : thumbRadius * 1.3f;
        float along = vertical ? getHeight() - event.getY() : event.getX();
        float usable = length - 2 * inset;
        float share = usable <= 0 ? 0f : (along - inset) / usable;
        share = Math.max(0f, Math.min(1f, share));
        setProgress(Math.round(share * max), true);
        invalidate();
    }
}

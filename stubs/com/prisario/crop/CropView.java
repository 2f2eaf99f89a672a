/*
 * Part of the stand-in for the maker's image-crop library (com.prisario.crop), not served by any
 * registry: the frame the user moves and resizes on CropActivity.
 */
package com.prisario.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows an image fitted into the view with a crop frame of a fixed width:height ratio over it.
 * One finger moves the frame, two fingers resize it; the frame always stays on the image.
 * {@link #getCropArea()} tells the framed part in the bitmap's own pixels.
 */
final class CropView extends View {

    private static final int DIM_COLOR = 0xAA000000;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final ScaleGestureDetector scaleDetector;

    /** Where the bitmap is drawn, in view pixels. */
    private final RectF imageRect = new RectF();
    /** The crop frame, in view pixels; always inside imageRect. */
    private final RectF cropRect = new RectF();

    private Bitmap bitmap;
    /** Frame width / height. */
    private float aspectRatio = 1f;
    private float lastX;
    private float lastY;

    CropView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        dimPaint.setColor(DIM_COLOR);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        gridPaint.setColor(0x80FFFFFF);
        gridPaint.setStrokeWidth(Math.max(1f, density));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleFrame(detector.getScaleFactor());
                return true;
            }
        });
    }

    /**
     * @param aspectRatio frame width / height; 0 or less keeps the image's own ratio
     */
    void setImage(Bitmap bitmap, float aspectRatio) {
        this.bitmap = bitmap;
        this.aspectRatio = aspectRatio > 0 ? aspectRatio : (float) bitmap.getWidth() / bitmap.getHeight();
        layoutImage();
        invalidate();
    }

    /**
     * The framed part in bitmap pixels, at least 1 x 1 and inside the bitmap.
     */
    Rect getCropArea() {
        float scale = imageRect.width() / bitmap.getWidth();
        if (scale <= 0) {
            // Not laid out yet: the starting frame is the largest centred one, so use that.
            RectF whole = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF frame = largestFrame(whole);
            return clampToBitmap(Math.round(frame.left), Math.round(frame.top),
                    Math.round(frame.right), Math.round(frame.bottom));
        }
        return clampToBitmap(Math.round((cropRect.left - imageRect.left) / scale),
                Math.round((cropRect.top - imageRect.top) / scale),
                Math.round((cropRect.right - imageRect.left) / scale),
                Math.round((cropRect.bottom - imageRect.top) / scale));
    }

    private Rect clampToBitmap(int left, int top, int right, int bottom) {
        left = Math.max(0, Math.min(left, bitmap.getWidth() - 1));
        top = Math.max(0, Math.min(top, bitmap.getHeight() - 1));
        right = Math.max(left + 1, Math.min(right, bitmap.getWidth()));
        bottom = Math.max(top + 1, Math.min(bottom, bitmap.getHeight()));
        return new Rect(left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /**
     * Fits the image into the view (less padding and a margin) and starts with the largest
     * centred frame.
     */
    private void layoutImage() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        float margin = 16 * getResources().getDisplayMetrics().density;
        float availableWidth = Math.max(1f, width - 2 * margin);
        float availableHeight = Math.max(1f, height - 2 * margin);
        float scale = Math.min(availableWidth / bitmap.getWidth(), availableHeight / bitmap.getHeight());
        float imageWidth = bitmap.getWidth() * scale;
        float imageHeight = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (width - imageWidth) / 2f;
        float top = getPaddingTop() + (height - imageHeight) / 2f;
        imageRect.set(left, top, left + imageWidth, top + imageHeight);
        cropRect.set(largestFrame(imageRect));
    }

    /** The largest frame of the ratio that fits in bounds, centred in it. */
    private RectF largestFrame(RectF bounds) {
        float frameWidth = bounds.width();
        float frameHeight = frameWidth / aspectRatio;
        if (frameHeight > bounds.height()) {
            frameHeight = bounds.height();
            frameWidth = frameHeight * aspectRatio;
        }
        float left = bounds.centerX() - frameWidth / 2f;
        float top = bounds.centerY() - frameHeight / 2f;
        return new RectF(left, top, left + frameWidth, top + frameHeight);
    }

    private void scaleFrame(float factor) {
        RectF largest = largestFrame(imageRect);
        // Never smaller than 48dp on its shorter side (or the largest frame, if that is smaller).
        float minShortSide = Math.min(48 * getResources().getDisplayMetrics().density,
                Math.min(largest.width(), largest.height()));
        float minWidth = aspectRatio >= 1f ? minShortSide * aspectRatio : minShortSide;
        float newWidth = Math.max(minWidth, Math.min(largest.width(), cropRect.width() * factor));
        float newHeight = newWidth / aspectRatio;
        float centerX = cropRect.centerX();
        float centerY = cropRect.centerY();
        cropRect.set(centerX - newWidth / 2f, centerY - newHeight / 2f,
                centerX + newWidth / 2f, centerY + newHeight / 2f);
        keepFrameOnImage();
        invalidate();
    }

    private void moveFrame(float dx, float dy) {
        cropRect.offset(dx, dy);
        keepFrameOnImage();
        invalidate();
    }

    private void keepFrameOnImage() {
        float dx = 0;
        float dy = 0;
        if (cropRect.left < imageRect.left) {
            dx = imageRect.left - cropRect.left;
        } else if (cropRect.right > imageRect.right) {
            dx = imageRect.right - cropRect.right;
        }
        if (cropRect.top < imageRect.top) {
            dy = imageRect.top - cropRect.top;
        } else if (cropRect.bottom > imageRect.bottom) {
            dy = imageRect.bottom - cropRect.bottom;
        }
        cropRect.offset(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Continue dragging from the finger that stays down, without a jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    moveFrame(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        // Darken everything outside the frame.
        canvas.drawRect(0, 0, getWidth(), cropRect.top, dimPaint);
        canvas.drawRect(0, cropRect.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, getWidth(), cropRect.bottom, dimPaint);
        // Rule-of-thirds guides, then the frame.
        float thirdWidth = cropRect.width() / 3f;
        float thirdHeight = cropRect.height() / 3f;
        for (int i = 1; i <= 2; i++) {
            canvas.drawLine(cropRect.left + thirdWidth * i, cropRect.top, cropRect.left + thirdWidth * i, cropRect.bottom, gridPaint);
            canvas.drawLine(cropRect.left, cropRect.top + thirdHeight * i, cropRect.right, cropRect.top + thirdHeight * i, gridPaint);
        }
        canvas.drawRect(cropRect, framePaint);
    }
}

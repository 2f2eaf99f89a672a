package com.prisario.music.view.square;

import android.view.View;

/**
 * Measures the square views ({@link SquareFrameLayout}, {@link SquareImageView}): a
 * {@link SizeProvider} turns the space the parent offers into the view's own measure specs. Without
 * one the view is a square as wide as it may be.
 */
public class SquareHelper {

    /** Gives a view's size from the space offered. */
    public interface SizeProvider {
        /**
         * @param widthSize  the width offered, in pixels
         * @param heightSize the height offered, in pixels
         * @return the measure specs {width, height} to measure the view with
         */
        int[] measure(int widthSize, int heightSize);
    }

    private SizeProvider sizeProvider = new SquareRatio(1f);

    public void setSizeProvider(SizeProvider sizeProvider) {
        this.sizeProvider = sizeProvider == null ? new SquareRatio(1f) : sizeProvider;
    }

    /** The measure specs {width, height} for the parent's specs. */
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        return sizeProvider.measure(View.MeasureSpec.getSize(widthMeasureSpec),
                View.MeasureSpec.getSize(heightMeasureSpec));
    }
}

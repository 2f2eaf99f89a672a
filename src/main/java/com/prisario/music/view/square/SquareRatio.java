package com.prisario.music.view.square;

import android.view.View;

/**
 * Sizes a square view by a side ratio: by default (base {@link #BASE_WIDTH}) the view takes the
 * width offered and its height is {@code width * ratio}; with base {@link #BASE_HEIGHT} it takes the
 * height offered and its width is {@code height * ratio}. A ratio of 1 makes a square.
 */
public class SquareRatio implements SquareHelper.SizeProvider {
    public static final int BASE_WIDTH = 0;
    public static final int BASE_HEIGHT = 1;

    private final int base;
    private final float ratio;

    /** Height is {@code width * ratio}. */
    public SquareRatio(float ratio) {
        this(BASE_WIDTH, ratio);
    }

    private SquareRatio(int base, float ratio) {
        this.base = base;
        this.ratio = ratio;
    }

    /** A ratio on the given base side ({@link #BASE_WIDTH} or {@link #BASE_HEIGHT}). */
    public static SquareRatio create(int base, float ratio) {
        return new SquareRatio(base, ratio);
    }

    @Override
    public int[] measure(int widthSize, int heightSize) {
        int width;
        int height;
        if (base == BASE_HEIGHT) {
            height = heightSize;
            width = (int) (heightSize * ratio);
        } else {
            width = widthSize;
            height = (int) (widthSize * ratio);
        }
        return new int[]{View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)};
    }
}

package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose size follows a {@link SquareHelper.SizeProvider} (square by default), e.g.
 * the album frame of the play screen or a dialog's picture area.
 */
public class SquareFrameLayout extends FrameLayout {
    private final SquareHelper helper = new SquareHelper();

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sizes the layout by {@code provider} from the next layout on. */
    public void setSquare(SquareHelper.SizeProvider provider) {
        helper.setSizeProvider(provider);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = helper.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}

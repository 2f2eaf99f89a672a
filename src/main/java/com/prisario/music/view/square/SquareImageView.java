package com.prisario.music.view.square;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView whose size follows a {@link SquareHelper.SizeProvider} (square by default). */
public class SquareImageView extends AppCompatImageView {
    private final SquareHelper helper = new SquareHelper();

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sizes the view by {@code provider} from the next layout on. */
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

package util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Converts between dp, sp and pixels for the current display, and gives the text metrics the
 * lyric views need to place lines.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    /**
     * Pixels for a size in dp, rounded to the nearest pixel.
     */
    public static int dp2px(Context context, float dp) {
        return Math.round(dp2pxFloat(context, dp));
    }

    /**
     * Pixels for a size in dp, unrounded, for drawing code that keeps fractions.
     */
    public static float dp2pxFloat(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * dp for a size in pixels, rounded to the nearest dp.
     */
    public static int px2dp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Pixels for a text size in sp, so the user's font scale is included.
     */
    public static int spToPx(Context context, float sp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Height of one line of text in this paint, from the top of the ascent to the bottom of the
     * descent, rounded up so stacked lines never overlap.
     */
    public static int getLineHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    /**
     * The baseline to pass to drawText so the text's vertical centre sits on centerY. The ascent
     * is negative, so the baseline comes out below the centre.
     */
    public static float getBaselineY(Paint paint, float centerY) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return centerY - (metrics.ascent + metrics.descent) / 2f;
    }
}

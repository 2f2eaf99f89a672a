package skin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * A picture theme's background: the picture, scaled to cover the bounds (cropped at the centre,
 * never stretched), under a mask colour that dims it so text stays readable.
 */
public class MaskedDrawable extends Drawable {

    private final BitmapDrawable drawable;
    private int maskColor;

    public MaskedDrawable(BitmapDrawable drawable) {
        this.drawable = drawable;
    }

    /** The colour drawn over the picture (its alpha sets how strongly it dims). */
    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || bounds.isEmpty()) {
            drawable.setBounds(bounds);
            return;
        }
        // Centre crop: scale so both sides cover the bounds, then centre the overflow.
        float scale = Math.max(bounds.width() / (float) bitmap.getWidth(), bounds.height() / (float) bitmap.getHeight());
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        int left = bounds.left + (bounds.width() - width) / 2;
        int top = bounds.top + (bounds.height() - height) / 2;
        drawable.setBounds(left, top, left + width, top + height);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int save = canvas.save();
        canvas.clipRect(bounds);
        if (drawable.getBitmap() != null) {
            drawable.draw(canvas);
        }
        if (maskColor != 0) {
            canvas.drawColor(maskColor);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

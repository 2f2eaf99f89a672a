package skin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A background drawn with a translucent colour over it (e.g. a dialog's background made a little
 * lighter or darker than the screen behind it). Without a background only the colour is drawn.
 */
public class OverlayDrawable extends Drawable {

    private final Drawable drawable;
    private int overlayColor;

    public OverlayDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    /** The colour drawn over the background; its alpha sets how strong it is. */
    public void setOverlayColor(int color) {
        this.overlayColor = color;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
        if (overlayColor != 0) {
            int save = canvas.save();
            canvas.clipRect(getBounds());
            canvas.drawColor(overlayColor);
            canvas.restoreToCount(save);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return drawable != null ? drawable.getOpacity() : PixelFormat.TRANSLUCENT;
    }
}

/*
 * Draws a wrapped drawable clipped to a rounded-rectangle path that is rebuilt on each bounds
 * change, so drawing relies on bounds having been set first. Alpha, colour filter and intrinsic
 * size come straight from the wrapped drawable.
 */
package imaging;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Shows another drawable clipped to a rectangle with rounded corners (a theme's background on a
 * dialog or card).
 */
public class RoundedDrawable extends Drawable {

    private final Drawable drawable;
    private final float radius;
    private final Path clip = new Path();
    private final RectF rect = new RectF();

    /** Rounds {@code drawable}'s corners by {@code radius} pixels. */
    public RoundedDrawable(Drawable drawable, int radius) {
        this.drawable = drawable;
        this.radius = radius;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The wrapped drawable fills the same bounds, so its content lines up with the clip
        // outline.
        drawable.setBounds(bounds);
        rect.set(bounds);
        // Without the reset, each bounds change would add another outline to the path instead of
        // replacing the old one.
        clip.reset();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // Restoring to the saved count keeps the rounded clip from affecting whatever the canvas
        // draws next.
        int save = canvas.save();
        canvas.clipPath(clip);
        drawable.draw(canvas);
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
        // The rounded corners are always see-through.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }
}

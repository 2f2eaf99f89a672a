package k6;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

/**
 * Tells whether an artwork view shows a loaded picture rather than its placeholder: loaded artwork
 * is a bitmap, the placeholders are drawn shapes.
 */
public final class AlbumImageHelper {

    private AlbumImageHelper() {
    }

    /** Whether {@code imageView} shows a loaded picture that can be saved. */
    public static boolean hasImage(ImageView imageView) {
        if (imageView == null) {
            return false;
        }
        Drawable drawable = imageView.getDrawable();
        // A cross-fade shows the new picture in its last layer.
        if (drawable instanceof TransitionDrawable) {
            TransitionDrawable transition = (TransitionDrawable) drawable;
            drawable = transition.getNumberOfLayers() > 0
                    ? transition.getDrawable(transition.getNumberOfLayers() - 1) : null;
        }
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap != null && !bitmap.isRecycled();
    }
}

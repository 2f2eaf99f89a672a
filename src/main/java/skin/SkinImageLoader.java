package skin;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Shows a theme's background in an image view (e.g. behind the lock screen).
 */
public final class SkinImageLoader {

    private SkinImageLoader() {
    }

    /**
     * Shows {@code background} filling {@code imageView}, cropped at the centre; a new drawable
     * each time, so the same background can show in several views at once.
     */
    public static void loadSkin(ImageView imageView, Drawable background) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = background;
        if (background != null && background.getConstantState() != null) {
            drawable = background.getConstantState().newDrawable(imageView.getResources()).mutate();
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageDrawable(drawable);
    }
}

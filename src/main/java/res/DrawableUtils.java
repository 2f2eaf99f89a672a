package res;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Loads drawables from resources for code that recolours them.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /**
     * The drawable with this id (vector drawables included), mutated so that tinting or filtering
     * it does not change the same resource shown elsewhere; null if it cannot be loaded.
     */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        return drawable == null ? null : drawable.mutate();
    }
}

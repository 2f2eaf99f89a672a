package image;

import android.widget.ImageView;

/**
 * Puts artwork into the app's image views (songs, sets, folders, icons).
 */
public final class AlbumArtLoader {

    private AlbumArtLoader() {
    }

    /** Shows the drawable {@code resId} (a folder's picture or a default icon). */
    public static void loadImage(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }
}

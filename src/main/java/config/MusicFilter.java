package config;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The typeface of the song and album rows' texts (titles, artists, counts).
 */
public final class MusicFilter {

    private static Typeface rowTypeface;

    private MusicFilter() {
    }

    /**
     * Sets the rows' typeface, a medium-weight sans serif, on each view, keeping its own style
     * (bold, italic).
     */
    public static void applyTypeface(TextView... views) {
        if (rowTypeface == null) {
            rowTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        for (TextView view : views) {
            if (view != null) {
                Typeface current = view.getTypeface();
                view.setTypeface(rowTypeface, current != null ? current.getStyle() : Typeface.NORMAL);
            }
        }
    }
}

package skin;

import androidx.core.content.ContextCompat;

import util.ApplicationProvider;

/**
 * Reads the colours a theme names by resource ({@link DialogBinder#getTextColorRes()}).
 */
public final class ColorResUtil {

    private ColorResUtil() {
    }

    /** The colour of the resource {@code colorRes} (a colour or a colour state list's default). */
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(ApplicationProvider.getInstance().getApplication(), colorRes);
    }
}

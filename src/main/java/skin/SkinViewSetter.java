package skin;

import android.content.Context;
import android.view.View;

/**
 * Themes one tagged view. {@link ThemeManager} walks a view tree and, for each view with a tag,
 * asks the setters in turn (the view's own, the screen's, then the app's defaults) until one
 * handles the tag.
 */
public interface SkinViewSetter {

    /**
     * Applies {@code theme} to {@code view}, which carries {@code tag}. Returns true when this
     * setter handled the tag, so no later setter is asked.
     */
    boolean applyTheme(DialogBinder theme, Object tag, View view);

    /** The screen's own setter when {@code context} is a screen that has one, else null. */
    static SkinViewSetter of(Context context) {
        return context instanceof SkinViewSetter ? (SkinViewSetter) context : null;
    }
}

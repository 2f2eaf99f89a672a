package util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import skin.DialogBinder;
import skin.ThemeManager;

/**
 * Window set-up shared by the full-screen activities that do not theme themselves through
 * BaseActivity's hooks (drive mode, lock screen).
 */
public final class ActivityThemeUtil {

    private ActivityThemeUtil() {
    }

    /**
     * Gives the window the theme in use: its background behind the content, and see-through
     * system bars whose icons read on it. Call before the content view is set.
     */
    public static void applyTheme(Activity activity) {
        DialogBinder theme = ThemeManager.getInstance().getCurrentTheme();
        applyWindowStyle(activity);
        activity.getWindow().setBackgroundDrawable(theme.getBackgroundDrawable());
        if (theme.isLightTheme() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Lays the content out behind transparent status and navigation bars, so the screen's
     * background reaches the edges.
     */
    public static void applyWindowStyle(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }
}

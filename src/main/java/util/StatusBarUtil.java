package util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Status-bar helpers for screens that draw under the status bar: sizing the spacer view that
 * keeps content below it, and setting the colours and icon shades of the system bars.
 */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * Makes the layout's status-bar spacer exactly as tall as the status bar. Does nothing
     * without a view.
     */
    public static void applyStatusBarHeight(View spaceView) {
        if (spaceView == null) {
            return;
        }
        int height = ScreenUtil.getStatusBarHeight(spaceView.getContext());
        ViewGroup.LayoutParams params = spaceView.getLayoutParams();
        if (params == null) {
            spaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else if (params.height != height) {
            params.height = height;
            spaceView.setLayoutParams(params);
        }
    }

    /**
     * Colours both system bars, picks dark or light icons on them, and says whether the content
     * stays clear of them (fitsSystemWindows) or is drawn underneath. A light bar is one with a
     * light background, so it gets dark icons.
     */
    public static void applySystemBars(Window window, int statusBarColor, int navigationBarColor,
                                       boolean lightStatusBar, boolean lightNavigationBar,
                                       boolean fitsSystemWindows) {
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(navigationBarColor);
        WindowCompat.setDecorFitsSystemWindows(window, fitsSystemWindows);
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, window.getDecorView());
        controller.setAppearanceLightStatusBars(lightStatusBar);
        controller.setAppearanceLightNavigationBars(lightNavigationBar);
    }

    /**
     * Dark status-bar icons (for a light bar) when light is true, light icons otherwise.
     */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(light);
    }
}

package util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen metrics for sizing dialogs, grids and images: size in pixels and dp, the height the
 * app's window really has, the status bar's height, orientation and tablet check.
 */
public final class ScreenUtil {

    /** Status-bar height used when the system does not report one. */
    private static final float DEFAULT_STATUS_BAR_DP = 24f;

    private ScreenUtil() {
    }

    /**
     * Width of the display area the app may use, in pixels (follows the orientation).
     */
    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /**
     * Height of the display area the app may use, in pixels (follows the orientation).
     */
    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * The screen width in dp.
     */
    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    /**
     * The screen height in dp.
     */
    public static int getScreenHeightDp(Context context) {
        return context.getResources().getConfiguration().screenHeightDp;
    }

    /**
     * One size for a square that fits the screen either way round: the shorter side, in pixels.
     */
    public static int getScreenSize(Context context) {
        DisplayMetrics metrics = metrics(context);
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Height of the activity's window once it is laid out (which leaves out bars and split-screen
     * space), otherwise the screen height.
     */
    public static int getWindowHeight(Context context) {
        if (context instanceof Activity && ((Activity) context).getWindow() != null) {
            View decor = ((Activity) context).getWindow().peekDecorView();
            if (decor != null && decor.getHeight() > 0) {
                return decor.getHeight();
            }
        }
        return getScreenHeight(context);
    }

    /**
     * The system status bar's height in pixels.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            int height = context.getResources().getDimensionPixelSize(id);
            if (height > 0) {
                return height;
            }
        }
        return DensityUtil.dp2px(context, DEFAULT_STATUS_BAR_DP);
    }

    /**
     * Whether this configuration is landscape.
     */
    public static boolean isLandscape(Configuration configuration) {
        return configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Whether the context's current configuration is landscape.
     */
    public static boolean isLandscape(Context context) {
        return isLandscape(context.getResources().getConfiguration());
    }

    /**
     * Whether the device is a tablet: its shorter side is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}

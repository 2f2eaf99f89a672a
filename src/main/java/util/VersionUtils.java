package util;

import android.os.Build;

import java.util.Locale;

/**
 * Android version and locale checks.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * True on the given API level (Build.VERSION_CODES) or later.
     */
    public static boolean isAtLeast(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    /**
     * Android 10 and later, where an app may no longer open a screen from the background, so
     * the lock screen cannot pop up by itself when the display turns off.
     */
    public static boolean isHighVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Android 10 and later, where other apps' media files are reached through the media store
     * rather than by their file paths.
     */
    public static boolean isScopedStorage() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * True when the device language is Chinese.
     */
    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}

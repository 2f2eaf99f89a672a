package permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import audio.mp3.free.music.player.R;
import shortcut.ShortcutManagerHelper;
import util.DebugConfig;

/**
 * Tells whether the app may put shortcuts on the home screen, and takes the user to the settings
 * where that is allowed. A launcher that takes pin requests lets the app pin; an older one takes
 * shortcuts only from apps holding its install-shortcut permission.
 */
public final class ShortcutManager {

    /** The permission to add shortcuts to the home screen. */
    public static final int TYPE_SHORTCUT = 16;

    private static final String INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";

    private static final ShortcutManager INSTANCE = new ShortcutManager();

    private ShortcutManager() {
    }

    public static ShortcutManager getInstance() {
        return INSTANCE;
    }

    /** The state of permission {@code type} (only {@link #TYPE_SHORTCUT} is known). */
    public ShortcutPermission getPermission(Activity activity, int type) {
        if (type != TYPE_SHORTCUT) {
            throw new IllegalArgumentException("Unknown permission type " + type);
        }
        String label = activity.getString(R.string.permission_label_shortcut);
        int state;
        if (ShortcutManagerHelper.isPinShortcutSupported(activity)) {
            state = ShortcutPermission.STATE_GRANTED;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                && activity.checkCallingOrSelfPermission(INSTALL_SHORTCUT) != PackageManager.PERMISSION_GRANTED) {
            state = ShortcutPermission.STATE_DENIED;
        } else {
            // The launcher neither takes the request nor says why: it may need allowing in its
            // own or the app's settings.
            state = ShortcutPermission.STATE_UNKNOWN;
        }
        return new ShortcutPermission(state, label);
    }

    /** Opens the app's page of the system settings, where the user can allow the permission. */
    public void requestPermission(Activity activity, ShortcutPermission permission) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugConfig.logError("ShortcutManager", e);
            try {
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            } catch (ActivityNotFoundException ignored) {
                // No settings screen at all: nothing more can be done.
            }
        }
    }
}

package permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

/**
 * The "draw over other apps" permission the floating lyrics need. The system grants it on its own
 * settings screen, which gives no result back: {@link #request} remembers the request code, and
 * the screen calls {@link #checkResult} with the same code when the user comes back.
 */
public final class OverlayPermission {

    private static final int NO_REQUEST = -1;
    private static int pendingRequestCode = NO_REQUEST;

    private OverlayPermission() {
    }

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /** Shows tip and opens the system screen where the user grants the permission to this app. */
    public static void request(Activity activity, String tip, int requestCode) {
        Toast.makeText(activity, tip, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            activity.startActivity(intent);
            pendingRequestCode = requestCode;
        } catch (ActivityNotFoundException e) {
            // No such settings screen: nothing to come back from.
            pendingRequestCode = NO_REQUEST;
        }
    }

    /**
     * When the last request was made with requestCode, forgets it and tells result whether the
     * permission is held now; otherwise does nothing.
     */
    public static void checkResult(Activity activity, int requestCode, OnPermissionResult result) {
        if (pendingRequestCode != requestCode || requestCode == NO_REQUEST) {
            return;
        }
        pendingRequestCode = NO_REQUEST;
        result.onResult(hasPermission(activity));
    }
}

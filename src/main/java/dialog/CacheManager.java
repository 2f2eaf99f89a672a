package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import util.ContextUtil;

/**
 * Keeps the dialogs that {@link DialogHelper}, {@link BottomSheetHelper} and
 * progress.ProgressDialogHelper have on screen, so that the code which opened one can close it
 * later without holding on to it: a list choice or a confirm click, a finished background task,
 * or a screen that goes away. Despite its name it caches nothing but these open dialogs.
 */
public final class CacheManager {

    // Touched from click handlers and from background tasks, hence the lock.
    private static final List<Dialog> SHOWING = new ArrayList<>();

    private CacheManager() {
    }

    /**
     * Starts tracking a dialog that has just been shown; it leaves the list again when it is
     * dismissed, so the caller must not replace its dismiss listener afterwards.
     */
    public static void track(Dialog dialog, Dialog.OnDismissListener next) {
        synchronized (SHOWING) {
            SHOWING.add(dialog);
        }
        dialog.setOnDismissListener(d -> {
            synchronized (SHOWING) {
                SHOWING.remove(dialog);
            }
            if (next != null) {
                next.onDismiss(d);
            }
        });
    }

    /** Closes every tracked dialog. Safe from any thread: Dialog.dismiss posts to its own. */
    public static void clear() {
        for (Dialog dialog : snapshot()) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the tracked dialogs shown on {@code context}'s activity, e.g. as that screen or one of
     * its fragments goes away, so no window outlives its screen.
     */
    public static void clear(Context context) {
        Activity activity = ContextUtil.findActivity(context);
        for (Dialog dialog : snapshot()) {
            if (activity == null || dialog.getOwnerActivity() == activity) {
                dialog.dismiss();
            }
        }
    }

    /** Closes the dialog that {@link DialogHelper#show} opened from {@code builder}, if still open. */
    public static void dismissDialog(Activity activity, DialogHelper.AlertDialogBuilder builder) {
        final Dialog dialog = builder.shownDialog;
        if (dialog != null) {
            // Callers are click handlers of that very dialog or tasks of the same screen.
            activity.runOnUiThread(dialog::dismiss);
        }
    }

    private static List<Dialog> snapshot() {
        synchronized (SHOWING) {
            return new ArrayList<>(SHOWING);
        }
    }
}

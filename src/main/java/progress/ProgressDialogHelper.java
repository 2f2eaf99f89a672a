package progress;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import audio.mp3.free.music.player.R;

import dialog.CacheManager;

/**
 * Shows the modal "please wait" dialog over a screen while it works in the background. The
 * dialog cannot be cancelled by the user; the screen closes it through CacheManager.clear() when
 * the work is done.
 */
public final class ProgressDialogHelper {

    private ProgressDialogHelper() {
    }

    /** Shows a spinner with {@code message}; nothing is shown while the activity is finishing. */
    public static void show(Activity activity, String message) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOwnerActivity(activity);
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
        ((TextView) root.findViewById(R.id.progress_message)).setText(message);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        CacheManager.track(dialog, null);
        dialog.show();
    }
}

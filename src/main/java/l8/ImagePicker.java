package l8;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import util.DebugConfig;

/**
 * Lets the user pick pictures with the system's picker (ACTION_GET_CONTENT, started for a result
 * with this picker's request code) and hands each picked picture's Uri to a {@link Listener} when
 * the result comes back to the activity.
 */
public class ImagePicker {

    /** Receives each picture the user picked. */
    public interface Listener<T> {
        void onImagePicked(T image);
    }

    private final int requestCode;

    public ImagePicker(int requestCode) {
        this.requestCode = requestCode;
    }

    /** Opens the picker; false when the device has none. */
    public boolean pick(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException e) {
            DebugConfig.logError("ImagePicker", e);
            return false;
        }
    }

    /**
     * Handles an activity result: when it is this picker's, each picked picture goes to
     * {@code listener} (none when the user backed out) and true is returned.
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data, Listener<Uri> listener) {
        if (requestCode != this.requestCode) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || listener == null) {
            return true;
        }
        ClipData clip = data.getClipData();
        if (clip != null && clip.getItemCount() > 0) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    listener.onImagePicked(uri);
                }
            }
        } else if (data.getData() != null) {
            listener.onImagePicked(data.getData());
        }
        return true;
    }
}

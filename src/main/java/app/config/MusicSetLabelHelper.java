package app.config;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.prisario.music.entity.MusicSet;

import audio.mp3.free.music.player.R;

import util.ToastUtil;

/**
 * Small screen helpers of the song menus and editors: file name checks, the download error
 * message and keeping the display on.
 */
public final class MusicSetLabelHelper {

    /** Characters a file name on the device's storage may not hold. */
    private static final String FORBIDDEN_NAME_CHARS = "\\/:*?\"<>|";

    private MusicSetLabelHelper() {
    }

    /**
     * True for a name that cannot be a file name: blank, "." or "..", or holding a path
     * separator, one of {@code :*?"<>|} or a control character.
     */
    public static boolean isInvalidName(String name) {
        if (name == null || name.trim().isEmpty() || ".".equals(name) || "..".equals(name)) {
            return true;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < ' ' || FORBIDDEN_NAME_CHARS.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells the user a download could not reach the server, so they can check their connection.
     */
    public static void showDownloadError(Context context) {
        ToastUtil.show(context, R.string.download_error_network);
    }

    /**
     * Keeps the display on while the screen is shown (drive mode), or lets it turn off again.
     */
    public static void setKeepScreenOn(Activity activity, boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The note under a set's "Clear" menu item, or null for a set that cannot be cleared. Only
     * the favourites and the playlists are emptied (ConfirmDialog type 4); their songs stay on
     * the device.
     */
    public static String getClearTip(Context context, MusicSet set) {
        if (set == null || set.getId() < MusicSet.FAVORITE) {
            return null;
        }
        return context.getString(R.string.clear_playlist_tip);
    }
}

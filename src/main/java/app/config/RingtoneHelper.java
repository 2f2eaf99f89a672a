/*
 * Sets a song as the device's default ringtone. setAsRingtone first rejects unsupported songs, and
 * where write-settings access is missing it parks the song id and opens the system settings
 * screen; resumePendingRingtone applies the parked id when called after access has been granted.
 * applyRingtone marks the media row as a ringtone and sets the default ringtone URI on a
 * background task, then shows a success or failure toast.
 */
package app.config;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import audio.mp3.free.music.player.R;

import com.prisario.music.entity.Music;

import util.ApplicationProvider;
import util.DebugConfig;
import util.ToastUtil;
import util.VersionUtils;

import data.BackgroundTask;

import player.MusicSetHelper;

public abstract class RingtoneHelper {

    /**
     * 0 means nothing is waiting; it is static, so the id is shared by all callers and lasts only
     * as long as the process.
     */
    private static int pendingRingtoneId;

    public static void setAsRingtone(final Activity context, final Music music) {
        if (MusicSetHelper.isUnsupported(music)) {
            ToastUtil.show(context, R.string.music_unsupported);
            return;
        }
        // Where write-settings access is checked and missing, the id is parked and the system
        // settings screen is opened with request code 19263 in this task, so its result comes back
        // when the user returns (started in a new task, a cancel would come back at once).
        if (VersionUtils.isAtLeast(Build.VERSION_CODES.M)) {
            if (!Settings.System.canWrite(context)) {
                try {
                    pendingRingtoneId = music.getId();
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivityForResult(intent, 19263);
                } catch (Exception e) {
                    if (DebugConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    // Cleared so a later resumePendingRingtone does not apply a request that never
                    // reached the settings screen.
                    pendingRingtoneId = 0;
                    ToastUtil.show(context, R.string.dlg_ringtone_failed);
                }
                return;
            }
        }
        applyRingtone(music.getId());
    }

    /**
     * 设置铃声
     */

    private static void applyRingtone(final int musicId) {
        // Cleared first so a repeated resume call cannot apply the same id twice.
        pendingRingtoneId = 0;
        // Uses the application context because the background task can outlive the calling
        // activity; if it is null nothing happens and the pending id stays cleared.
        final Context context = ApplicationProvider.getInstance().getApplication();
        if (context == null) {
            return;
        }
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    // Flags the row whose _ID matches musicId; the number of updated rows is not
                    // checked, so a missing row does not stop the next step.
                    context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(musicId)});

                    // Builds the row's content URI by appending the id, e.g. id 42 gives
                    // EXTERNAL_CONTENT_URI followed by "/42".
                    Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(musicId));
                    RingtoneManager.setActualDefaultRingtoneUri(
                            context, RingtoneManager.TYPE_RINGTONE, uri);
                    ToastUtil.show(context, R.string.dlg_ringtone_success);
                } catch (Exception e) {
                    if (DebugConfig.DEBUG) {
                        e.printStackTrace();
                    }
                    ToastUtil.show(context, R.string.dlg_ringtone_failed);
                }
            }
        });
    }

    public static void resumePendingRingtone() {
        if (DebugConfig.DEBUG) {
            Log.i("RingtoneHelper", "handleRingtoneRequest");
        }
        Application application = ApplicationProvider.getInstance().getApplication();
        // Requires a parked id, a platform level that has the write-settings check, and the access
        // itself; otherwise the id stays parked for a later call.
        if (pendingRingtoneId != 0 && VersionUtils.isAtLeast(Build.VERSION_CODES.M) && application != null && Settings.System.canWrite(application)) {
            applyRingtone(pendingRingtoneId);
        }
    }
}

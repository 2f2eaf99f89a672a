/*
 * Supplies the shared base for lock-screen activities: the window shows above the keyguard, the
 * back key is ignored, a date and time display is refreshed every minute, and lyrics can be loaded
 * into a LyricView. initData picks 12- or 24-hour formatting from the subclass's getTimeFormatMode
 * before styling the window, and the formats it builds are used by the ticker that runs between
 * onStart and onStop. Subclasses provide the time mode and draw the strings passed to updateTime,
 * and may set lyricController, which is told whether the activity is resumed. showUnlockDialog
 * lets the user turn the lock-screen feature off and close the activity.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.WindowManager;

import dialog.CacheManager;
import dialog.DialogHelper;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.lb.library.AndroidUtil;

import app.config.DialogStyler;
import app.config.MusicPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import loader.LyricLoader;

import lrc.LyricLockController;
import lrc.LyricSourceProvider;
import lyric.MusicLyricRequest;

import app.lyric.LyricHintStyle;
import app.lyric.LyricLine;

import lrc.LyricProvider;

import player.PlaybackController;

import util.ActivityThemeUtil;
import util.DebugConfig;

public abstract class BaseLockActivity extends BaseActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DateFormat dateFormat;
    private DateFormat timeFormat;
    protected LyricLockController lyricController;
    /**
     * The ticker reposts itself one minute ahead before formatting, so the display keeps updating
     * every minute until onStop removes it.
     */
    private final Runnable timeTicker = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
            Date date = new Date(System.currentTimeMillis());
            updateTime(dateFormat.format(date), timeFormat.format(date));
        }
    };

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        int mode = getTimeFormatMode();
        boolean is24Hour;
        // 2 follows the system setting, 1 forces the 24-hour clock
        if (mode == 2) {
            is24Hour = android.text.format.DateFormat.is24HourFormat(this);
        } else {
            // Any mode other than 1 or 2 gives the 12-hour "hh:mm" format, which has no AM/PM
            // marker.
            is24Hour = mode == 1;
        }

        dateFormat = new SimpleDateFormat(getString(R.string.date_format), Locale.getDefault());
        timeFormat = new SimpleDateFormat(is24Hour ? "HH:mm" : "hh:mm", Locale.getDefault());

        ActivityThemeUtil.applyWindowStyle(this);
        showOnLockScreen(this);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        return super.initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The cache is cleared before the base class tears down.
        CacheManager.clear();
        super.onDestroy();
    }

    /**
     * On API 27 and above the activity method is used, and below that the window flag. On API 26
     * and above the keyguard is asked to dismiss only when it is not secure, and any exception
     * from that request is logged and not rethrown.
     */
    public static void showOnLockScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                if (!keyguardManager.isKeyguardSecure()) {
                    keyguardManager.requestDismissKeyguard(activity, null);
                }
            } catch (Exception e) {
                DebugConfig.logError("LockActivity", e);
            }
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Applied again because an activity brought back with a new intent must still appear above
        // the keyguard.
        showOnLockScreen(this);
    }

    @Override
    public final boolean isLockActivity() {
        return true;
    }

    @Override
    public final void onBackPressed() {
        // do nothing
    }

    protected abstract int getTimeFormatMode();

    @Override
    protected void onPause() {
        // The controller is marked not resumed before the base pause runs, and in onResume only
        // after the base resume, so it reports resumed only while the activity fully is.
        if (lyricController != null) {
            lyricController.setResumed(false);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (lyricController != null) {
            lyricController.setResumed(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is the delay to the next whole minute; for example, 15,000 ms into a minute it
        // gives 45,000 ms. Removing earlier callbacks first means a restart doesn't leave an old
        // ticker behind, and the immediate run shows the time at once.
        long spaceMills = DateUtils.MINUTE_IN_MILLIS - System.currentTimeMillis() % DateUtils.MINUTE_IN_MILLIS;
        handler.removeCallbacks(timeTicker);
        handler.postDelayed(timeTicker, spaceMills);
        timeTicker.run();
    }

    @Override
    protected void onStop() {
        handler.removeCallbacks(timeTicker);
        super.onStop();
    }

    protected static void bindLyricView(LyricView lyricView, Music music, boolean lockMode) {
        lyricView.setTimeOffset(music.getTimeOffset());
        MusicLyricRequest request = new MusicLyricRequest(music);
        LyricSourceProvider lyricSourceProvider = new LyricSourceProvider(lyricView) {
            @Override
            public LyricLine createLine(LyricView lrcView, LyricProvider info) {
                // In lock mode the STATE_NONE case shows the highlighted no_lrc_4 hint and every
                // other state shows an empty hint. Outside lock mode STATE_NONE uses the default
                // line and every other state shows the no_lrc_1 hint.
                if (lockMode) {
                    if (info.getState() == LyricProvider.STATE_NONE) {
                        LyricHintStyle lyricHintStyle = new LyricHintStyle(lrcView.getContext().getString(R.string.no_lrc_4));
                        lyricHintStyle.setHighlighted(true);
                        return lyricHintStyle;
                    } else {
                        return new LyricHintStyle("");
                    }
                } else {
                    if (info.getState() == LyricProvider.STATE_NONE) {
                        return createDefaultLine(lrcView, info);
                    }
                    return new LyricHintStyle(lrcView.getResources().getString(R.string.no_lrc_1));
                }
            }
        };
        // The flags are combined with a bitwise OR, so the loader gets all three options in one
        // request.
        LyricLoader.getInstance().load(request, LyricLoader.FLAG_STORED_PATH | LyricLoader.FLAG_SAME_NAME | LyricLoader.FLAG_CACHE, lyricSourceProvider);
    }

    protected abstract void updateTime(String date, String time);

    public void showUnlockDialog() {
        DialogHelper.AlertDialogBuilder dialog = DialogStyler.buildMaterialDialog(this);
        dialog.title = getString(R.string.lock_dialog_title);
        dialog.message = getString(R.string.lock_dialog_msg);
        dialog.negativeText = getString(R.string.cancel);
        dialog.positiveText = getString(R.string.turn_off);
        // Confirming turns the lock-screen preference off, notifies playback listeners of the
        // change, ends this activity and then dismisses the dialog.
        dialog.positiveListener = (dialogInterface, which) -> {
            MusicPreferences.getInstance().setLockScreenEnabled(false);
            PlaybackController.getInstance().notifyChanged();
            AndroidUtil.end(BaseLockActivity.this);
            dialogInterface.dismiss();
        };
        dialog.cancelable = true;
        DialogHelper.show(this, dialog);
    }
}

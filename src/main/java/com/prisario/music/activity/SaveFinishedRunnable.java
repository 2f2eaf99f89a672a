package com.prisario.music.activity;

import android.app.Activity;

import audio.mp3.free.music.player.R;

import player.PlayerManager;
import util.ToastUtil;

/**
 * Runs on the main thread once ActivityHiddenFoldersAdd has stored what the user chose to hide:
 * says so, makes the open screens (the hidden-folders list below it, the library lists) reload,
 * and closes the choosing screen.
 */
public class SaveFinishedRunnable implements Runnable {

    private final Activity activity;

    public SaveFinishedRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The screen may have been closed while the save ran in the background.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        ToastUtil.show(activity, R.string.succeed);
        PlayerManager.getInstance().refresh();
        activity.finish();
    }
}

/*
 * Writes lyric text off the UI thread for the track held by an ActivityLrcNetSearch. It then
 * updates the track's lyric and closes that activity on success, or shows a failure toast, on the
 * UI thread.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;

import audio.mp3.free.music.player.R;

import com.prisario.music.entity.Music;

import lyric.MusicLyricUpdater;
import lyric.TextLayoutUtil;

import util.ToastUtil;

class LyricSaveTask implements Runnable {
    final ActivityLrcNetSearch activity;
    final String lyric;

    LyricSaveTask(ActivityLrcNetSearch activity, String lyric) {
        this.activity = activity;
        this.lyric = lyric;
    }

    @Override
    public void run() {
        final Music music = activity.music;
        // The file name is the track title; with no track, null is passed for both the track and
        // the title.
        final String outputPath = TextLayoutUtil.getLyricPath(music, music != null ? music.getTitle() : null);
        final boolean result = TextLayoutUtil.saveLyricFile(lyric, outputPath);
        activity.runOnUiThread(() -> {
            if (result) {
                MusicLyricUpdater.update(music, outputPath);
                // An empty intent with RESULT_OK is returned only when the launch asked for a
                // result through KEY_RESULT.
                if (activity.returnResult) {
                    Intent intent = new Intent();
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
                return;
            }
            ToastUtil.show(activity, R.string.save_lyric_failed);
        });
    }
}

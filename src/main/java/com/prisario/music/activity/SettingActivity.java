package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;

import app.config.MusicPreferences;
import app.dialog.PlaylistLimitDialog;
import app.dialog.ReplayGainPreampDialog;
import app.dialog.ResumePlayDialog;
import app.dialog.ShakeLevelDialog;
import app.dialog.SimultaneousPlayTipDialog;
import app.dialog.TabManagerDialog;
import app.event.SlidingSwitchEvent;
import audio.mp3.free.music.player.R;
import event.SimultaneousPlayEvent;
import player.PlaybackController;
import player.PlayerManager;
import player.ShakeManager;
import util.StatusBarUtil;

/**
 * The settings screen of the side menu: one row per setting, each opening the dialog or screen
 * that edits it; shake to change songs and the lock-screen player are switched on and off in
 * place.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private SwitchCompat lockScreenSwitch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sidebar_settings);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        int[] rows = {R.id.setting_shake_level, R.id.setting_replay_gain_preamp, R.id.setting_playlist_limit,
                R.id.setting_library_tabs, R.id.setting_resume_play, R.id.setting_status_bar_lyrics,
                R.id.setting_duplicated_songs, R.id.setting_deleted_songs, R.id.setting_feedback};
        for (int id : rows) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        lockScreenSwitch = rootView.findViewById(R.id.setting_lock_screen);
        lockScreenSwitch.setChecked(MusicPreferences.getInstance().isLockScreen());
        // The playback service reads this preference when it decides to show the lock screen, and
        // is told of the change as the lock screen's own "turn off" tells it.
        lockScreenSwitch.setOnCheckedChangeListener((button, checked) -> {
            MusicPreferences.getInstance().setLockScreenEnabled(checked);
            PlaybackController.getInstance().notifyChanged();
        });
        SwitchCompat shakeSwitch = rootView.findViewById(R.id.setting_shake_change);
        shakeSwitch.setChecked(MusicPreferences.getInstance().isShakeChangeMusic());
        shakeSwitch.setOnCheckedChangeListener((button, checked) -> ShakeManager.getInstance().setEnabled(checked));
        // The mini players read this setting when they are made and take its changes as events.
        SwitchCompat swipeSwitch = rootView.findViewById(R.id.setting_swipe_change);
        swipeSwitch.setChecked(MusicPreferences.getInstance().getBoolean("swipe_change_songs", true));
        swipeSwitch.setOnCheckedChangeListener((button, checked) -> {
            MusicPreferences.getInstance().putBoolean("swipe_change_songs", checked);
            PlayerManager.getInstance().postEvent(new SlidingSwitchEvent(checked));
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock screen turns the setting off itself when the user quits it there.
        if (lockScreenSwitch != null) {
            lockScreenSwitch.setChecked(MusicPreferences.getInstance().isLockScreen());
        }
    }

    /** Play along with other apps, just turned on in the resume prompt: the tip tells what it does. */
    @Override
    public void onEvent(Object event) {
        if (event instanceof SimultaneousPlayEvent && ((SimultaneousPlayEvent) event).isEnabled()) {
            SimultaneousPlayTipDialog.newInstance().show(obtainFragmentManager(), null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_shake_level) {
            ShakeLevelDialog.newInstance().show(obtainFragmentManager(), null);
        } else if (id == R.id.setting_replay_gain_preamp) {
            ReplayGainPreampDialog.newInstance().show(obtainFragmentManager(), null);
        } else if (id == R.id.setting_playlist_limit) {
            PlaylistLimitDialog.newInstance().show(obtainFragmentManager(), null);
        } else if (id == R.id.setting_library_tabs) {
            TabManagerDialog.newInstance().show(obtainFragmentManager(), null);
        } else if (id == R.id.setting_resume_play) {
            ResumePlayDialog.newInstance().show(obtainFragmentManager(), null);
        } else if (id == R.id.setting_status_bar_lyrics) {
            ActivityStatusBarLyrics.start(this);
        } else if (id == R.id.setting_duplicated_songs) {
            ActivityDuplicatedFinder.start(this);
        } else if (id == R.id.setting_deleted_songs) {
            ActivityDeletedMusic.start(this);
        } else if (id == R.id.setting_feedback) {
            ActivityFeedback.start(this);
        }
    }
}

package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.lb.library.AndroidUtil;
import com.prisario.music.activity.base.BaseActivity;

import app.config.MusicPreferences;
import audio.mp3.free.music.player.R;
import util.StatusBarUtil;

/**
 * Shown instead of drive mode while the drive warning is on (ActivityDriveMode.start): asks the
 * user not to handle the phone while driving. Continuing opens drive mode; with "don't remind me
 * again" ticked, the warning is turned off so drive mode opens directly from then on.
 */
public class ActivityDriveRemind extends BaseActivity implements View.OnClickListener {

    private CheckBox noRemindBox;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_remind;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        noRemindBox = rootView.findViewById(R.id.drive_remind_no_more);
        rootView.findViewById(R.id.drive_remind_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.drive_remind_continue).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.drive_remind_continue) {
            if (noRemindBox.isChecked()) {
                MusicPreferences.getInstance().setDriveWarning(false);
            }
            AndroidUtil.start(this, ActivityDriveMode.class);
        }
        finish();
    }
}

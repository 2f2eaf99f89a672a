/*
 * Hosts the play queue screen, with the queue list fragment in the main container and a control
 * fragment in the banner slot, opened through start.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import app.fragment.PlayQueueFragment;
import app.fragment.QueueControlFragment;

public class ActivityPlayQueue extends BaseActivity {

    public static void start(Context context) {
        AndroidUtil.start(context, ActivityPlayQueue.class);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them itself, and replacing them again would build new instances.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                     .replace(R.id.main_fragment_container, new PlayQueueFragment(), PlayQueueFragment.class.getSimpleName())
                     .replace(R.id.main_fragment_banner, QueueControlFragment.newInstance(), QueueControlFragment.class.getSimpleName())
                     .commit();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_queue;
    }

}

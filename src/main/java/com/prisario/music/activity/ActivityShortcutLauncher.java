/*
 * Handles launcher shortcut intents by choosing, from the intent action or from the type and data
 * extras, what to play or which page to show. The shuffle and play actions start playback through
 * PlayerManager and finish without showing a page. initData handles them for the launching intent,
 * and handleIntent handles them for intents delivered later through onNewIntent. Other actions put
 * a search or album-music page in the main container through showFragment. A parsed music set is
 * also passed to startLoading, and loadData with onDataLoaded closes the screen with a toast when
 * that set no longer exists.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.SlidingPanelHelper;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import audio.mp3.free.music.player.R;

import app.config.ActionGuard;
import app.config.InsetsUtil;
import app.config.MusicSetUtil;

import app.fragment.AlbumMusicFragment;
import app.fragment.BottomControlFragment;
import app.fragment.PlayControlsFragment;
import app.fragment.SearchFragment;

import app.base.BaseFragment;

import util.ToastUtil;

import skin.DialogBinder;
import skin.ThemeManager;

import helper.ActivityHelper;

import data.BackgroundTask;

import data.MusicManager;

import player.PlayerManager;

import widget.TranslucentView;

public class ActivityShortcutLauncher extends BaseActivity {

    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;

    private SlidingUpPanelLayout slidingPanel;
    private SlidingPanelHelper translucentHelper;

    /**
     * type and id travel as the extra_type and extra_data extras, which handleIntent reads when
     * the intent carries none of the known actions.
     */
    public static void start(Context context, String type, String id) {
        Intent intent = new Intent(context, ActivityShortcutLauncher.class);
        intent.putExtra("extra_type", type);
        intent.putExtra("extra_data", id);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shortcut_launcher;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        InsetsUtil.applyInsets(rootView, R.id.main_fragment_container);
        floatingButton = findViewById(R.id.main_float_button);
        floatingButton.setShowEnabled(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);

        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        translucentHelper = new SlidingPanelHelper((TranslucentView) findViewById(R.id.translucent_layout), slidingPanel);
        slidingPanel.addPanelSlideListener(translucentHelper);

        // The page and intent are only handled on a fresh start, because the fragment manager
        // restores the container page on recreation.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_banner, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName());
            transaction.replace(R.id.main_fragment_banner_2, PlayControlsFragment.newInstance(), PlayControlsFragment.class.getSimpleName());
            // commitAllowingStateLoss does not throw if the state has already been saved, unlike
            // commit.
            transaction.commitAllowingStateLoss();
            handleIntent(getIntent());

            // check color
            DialogBinder nowTheme = ThemeManager.getInstance().getCurrentTheme();
            if (nowTheme instanceof PictureColorTheme) {
                // The theme is prepared on a background thread. Destruction is checked before
                // posting and again on the UI thread, because the activity can be destroyed
                // between the two.
                BackgroundTask.execute(() -> {
                    nowTheme.prepare(this);
                    if (!isDestroyed()) {
                        runOnUiThread(() -> {
                            if (!isDestroyed()) {
                                onThemeChanged(nowTheme);
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Runs on the launching intent. For the shuffle and play actions, playback starts and the
        // activity finishes at once, returning true instead of the base result.
        String action = getIntent().getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            PlayerManager.getInstance().playShuffle(MusicSetUtil.createSongsSet(this), null);
            finish();
            return true;
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            PlayerManager.getInstance().play();
            finish();
            return true;
        }
        return super.initData(savedInstanceState);
    }

    @Override
    protected Object loadData(Object item) {
        if (item instanceof MusicSet) {
            // Returns a Boolean for MusicSet items, and onDataLoaded tests that Boolean.
            return MusicManager.getInstance().checkMusicSetExists((MusicSet) item);
        }
        return super.loadData(item);
    }

    @Override
    protected void onDataLoaded(Object item, Object result) {
        if (item instanceof MusicSet && result instanceof Boolean) {
            boolean exists = (boolean) result;
            // A missing set shows the not-exist toast and finishes, while an existing set leaves
            // the page as it is. The base handler still runs in both cases.
            if (!exists) {
                ToastUtil.show(this, R.string.playlist_not_exit);
                finish();
            }
        }
        super.onDataLoaded(item, result);
    }

    private void handleIntent(Intent intent) {
        BaseFragment fragment;
        String action = intent.getAction();
        if ("com.prisario.music.ACTION_SHUFFLE".equals(action)) {
            PlayerManager.getInstance().playShuffle(MusicSetUtil.createSongsSet(this), null);
            finish();
            return;
        } else if ("com.prisario.music.ACTION_PLAY".equals(action)) {
            PlayerManager.getInstance().play();
            finish();
            return;
        } else if ("com.prisario.music.ACTION_SEARCH".equals(action)) {
            fragment = SearchFragment.newInstance();
        } else if ("com.prisario.music.ACTION_RECENT_ADDED".equals(action)) {
            fragment = AlbumMusicFragment.newInstance(MusicSetUtil.createRecentAddSet(this), false);
        } else {
            // No known action, so the extras name the page. Only type "music_set" is parsed, and a
            // set whose id is above 1 is also passed to startLoading for the existence check in
            // loadData.
            String type = intent.getStringExtra("extra_type");
            String data = intent.getStringExtra("extra_data");
            MusicSet musicSet = null;
            if ("music_set".equals(type)) {
                musicSet = MusicSetUtil.parseMusicSet(data);
                if (musicSet != null && musicSet.getId() > 1) {
                    startLoading(musicSet);
                }
            }
            // An unknown type, or data that parseMusicSet returns null for, falls back to the
            // recently added set.
            if (musicSet == null) {
                musicSet = MusicSetUtil.createRecentAddSet(this);
            }
            if (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE) {
                fragment = AlbumMusicFragment.newInstance(musicSet, false);
            } else {
                fragment = AlbumMusicFragment.newInstance(musicSet, false);
            }
        }
        // Replaces the container page with no back stack and no animation, so a later intent swaps
        // the page instead of stacking it.
        showFragment(fragment, false, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent that reaches a running instance goes through handleIntent, because initData
        // only read the launching intent.
        handleIntent(intent);
    }

    @Override
    protected int getStatusBarColor(DialogBinder theme) {
        return ActivityHelper.computeStatusBarColor(translucentHelper != null ? translucentHelper.getSlideOffset() : 0);
    }

    @Override
    public void showFragment(BaseFragment page, boolean addToBackStack, boolean anim) {
        // The fragment's simple class name is its tag. With addToBackStack the current page is
        // hidden and the new one is added on top, so back pops to the hidden page; otherwise the
        // container's page is replaced.
        String tag = page.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (anim) {
            // Enter, exit, pop-enter and pop-exit animations, in that order.
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        }
        if (addToBackStack) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (fragment != null) {
                transaction.hide(fragment);
            }
            transaction.add(R.id.main_fragment_container, page, tag);
        } else {
            transaction.replace(R.id.main_fragment_container, page, tag);
        }
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
        ActionGuard.setPageChanged(true);
    }

    @Override
    public void updateFloatButton() {
        // The lookup is posted to the button's queue so it runs after pending main-thread work,
        // such as an asynchronous commit from showFragment. It then finds the page that is now in
        // the container.
        floatingButton.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.dispatchLocation(floatingButton, locationView);
                } else {
                    floatingButton.attach(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back first collapses the sliding panel when it was expanded.
        if (slidingPanel.collapsePanel()) {
            return;
        }
        super.onBackPressed();
    }
}

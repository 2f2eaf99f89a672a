/*
 * Shows the tracks of one MusicSet passed in the intent, together with the player's bottom
 * controls and a sliding panel. On first creation initView places three fragments, and it finishes
 * if no set was passed; after recreation the fragment manager restores them. showFragment stacks
 * or swaps screens in the main container. Every back-stack change re-runs updateFloatButton, so
 * the floating button and the location view follow the visible fragment. Back collapses the panel
 * first, and removal of the shown set closes the screen.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import audio.mp3.free.music.player.R;

import app.base.BaseFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.SlidingPanelHelper;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import event.MusicSetRemovedEvent;

import app.fragment.AlbumMusicFragment;
import app.fragment.BottomControlFragment;
import app.fragment.PlayControlsFragment;

import skin.DialogBinder;

import helper.ActivityHelper;

import app.config.InsetsUtil;

import widget.TranslucentView;

public class ActivityRelativeAlbum extends BaseActivity {

    private SlidingPanelHelper panelHelper;
    private SlidingUpPanelLayout slidingPanel;
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;
    private MusicSet musicSet;

    /**
     * The set goes in as a Parcelable extra under the key initView reads; showAd false hides the
     * banner layout.
     */
    public static void open(Context context, MusicSet set, boolean showAd) {
        Intent intent = new Intent(context, ActivityRelativeAlbum.class);
        intent.putExtra("KEY_OPEN_FRGEMNT_SET", set);
        intent.putExtra("KEY_SHOW_AD", showAd);
        context.startActivity(intent);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        InsetsUtil.applyInsets(contentView, R.id.main_fragment_container);
        floatButton = findViewById(R.id.main_float_button);
        floatButton.setShowEnabled(false);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);
        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        // The helper listens to panel slides, and its slide offset drives getStatusBarColor.
        panelHelper = new SlidingPanelHelper((TranslucentView) findViewById(R.id.translucent_layout), slidingPanel);
        slidingPanel.addPanelSlideListener(panelHelper);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateFloatButton();
            }
        });
        musicSet = getIntent().getParcelableExtra("KEY_OPEN_FRGEMNT_SET");
        // Fragments are added only on first creation. After recreation this block is skipped,
        // including the null check, and the restored fragments stay.
        if (savedInstanceState == null) {
            AlbumMusicFragment fragment = AlbumMusicFragment.newInstance(musicSet, false);
            // With no set there is nothing to show, so the activity closes before any transaction.
            if (musicSet == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName())
                    .replace(R.id.main_fragment_banner, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, PlayControlsFragment.newInstance(), PlayControlsFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
            
        }
        updateFloatButton();

        // Defaults to true, so a caller that omits the extra keeps the banner.
        boolean showAd = getIntent().getBooleanExtra("KEY_SHOW_AD", true);
        if (!showAd) {
            View adLayout = findViewById(R.id.main_adv_banner_layout);
            if (adLayout != null) {
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_relative_album;
    }

    @Override
    protected int getStatusBarColor(DialogBinder skinResource) {
        // Before panelHelper exists, the offset counts as 0.
        return ActivityHelper.computeStatusBarColor(panelHelper != null ? panelHelper.getSlideOffset() : 0f);
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean isReplace, boolean withAnimation) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (withAnimation) {
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        }
        // When isReplace is true, the new fragment is added over the hidden current one and
        // recorded on the back stack, so back returns to it. Otherwise the current fragment is
        // swapped out with no back-stack entry.
        if (isReplace) {
            BaseFragment currentFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
            transaction.addToBackStack(null);
        } else {
            transaction.replace(R.id.main_fragment_container, fragment, fragment.getClass().getSimpleName());
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void updateFloatButton() {
        // Posted to run later on the UI thread, not inside the transaction or back-stack callback.
        floatButton.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                // The visible fragment decides how the button and the location view attach. With
                // no fragment, the button is detached and the location view is hidden.
                if (fragment != null) {
                    fragment.dispatchLocation(floatButton, locationView);
                } else {
                    floatButton.attach(null, null);
                    locationView.setAllowShown(false);
                }
            }
        });
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Closes only when the removed set equals the one shown here.
        if (event instanceof MusicSetRemovedEvent && musicSet.equals(((MusicSetRemovedEvent) event).getMusicSet())) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press that collapses the panel is used up. Normal back handling runs only when
        // collapsePanel returns false.
        if (slidingPanel.collapsePanel()) {
            return;
        }
        super.onBackPressed();
    }
}

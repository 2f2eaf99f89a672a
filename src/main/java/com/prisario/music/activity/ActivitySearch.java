/*
 * Shows the search screen: on a fresh start it puts the search page in the main container and two
 * playback control fragments in the banner slots, and links a sliding-up panel to a translucent
 * overlay through SlidingPanelHelper. The floating button and location index start disabled, and
 * updateFloatButton hands them to the fragment that sits in the main container. The panel's slide
 * offset sets the status bar color, and back first collapses the panel.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.panel.SlidingPanelHelper;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import audio.mp3.free.music.player.R;

import app.base.BaseFragment;

import app.fragment.BottomControlFragment;
import app.fragment.PlayControlsFragment;
import app.fragment.SearchFragment;

import helper.ActivityHelper;

import skin.DialogBinder;

import util.StatusBarUtil;

import widget.TranslucentView;

public class ActivitySearch extends BaseActivity {
    private CustomFloatingActionButton floatingButton;
    private RecyclerLocationView locationView;

    private SlidingUpPanelLayout slidingPanel;
    private SlidingPanelHelper translucentHelper;

    /**
     * Launches with no extras, because initView sets up the whole screen from the layout.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivitySearch.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        floatingButton = findViewById(R.id.main_float_button);
        floatingButton.setShowEnabled(false);
        locationView = rootView.findViewById(R.id.recyclerview_location);
        locationView.setAllowShown(false);

        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        // The helper is registered as the panel's slide listener, so getStatusBarColor reads the
        // offset it tracks.
        translucentHelper = new SlidingPanelHelper((TranslucentView) findViewById(R.id.translucent_layout), slidingPanel);
        slidingPanel.addPanelSlideListener(translucentHelper);

        // On recreation the fragment manager restores these fragments itself, so they are only
        // placed here on a fresh start.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment_container, SearchFragment.newInstance(), SearchFragment.class.getSimpleName());
            transaction.replace(R.id.main_fragment_banner, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName());
            transaction.replace(R.id.main_fragment_banner_2, PlayControlsFragment.newInstance(), PlayControlsFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    @Override
    public void updateFloatButton() {
        // Treats whatever is in the main container as a BaseFragment. If there is no fragment, the
        // button is detached and the index is hidden.
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (fragment != null) {
            fragment.dispatchLocation(floatingButton, locationView);
        } else {
            floatingButton.attach(null, null);
            locationView.setAllowShown(false);
        }
    }

    @Override
    protected int getStatusBarColor(DialogBinder theme) {
        // Uses offset 0 if this is asked for before initView has created the helper.
        return ActivityHelper.computeStatusBarColor(translucentHelper != null ? translucentHelper.getSlideOffset() : 0);
    }

    @Override
    public void onBackPressed() {
        // Back is consumed when collapsePanel reports that it collapsed the panel. Only otherwise
        // does the activity go back.
        if (slidingPanel.collapsePanel()) {
            return;
        }
        super.onBackPressed();
    }
}

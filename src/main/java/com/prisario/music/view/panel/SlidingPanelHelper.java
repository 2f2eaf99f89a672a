package com.prisario.music.view.panel;

import android.app.Activity;
import android.view.View;

import helper.ActivityHelper;
import util.ContextUtil;
import widget.TranslucentView;

/**
 * Couples a screen's content ({@link TranslucentView}) with its sliding-up panel: as the panel
 * opens the content is veiled and the status bar darkens alike. The screen registers it with
 * {@link SlidingUpPanelLayout#addPanelSlideListener} and reads {@link #getSlideOffset()} for its
 * status bar colour.
 */
public class SlidingPanelHelper implements SlidingUpPanelLayout.PanelSlideListener {

    private final TranslucentView translucentView;
    private float slideOffset;

    /** {@code panelLayout} is the panel the screen registers this with. */
    public SlidingPanelHelper(TranslucentView translucentView, SlidingUpPanelLayout panelLayout) {
        this.translucentView = translucentView;
    }

    /** How far the panel is open: 0 collapsed, 1 expanded. */
    public float getSlideOffset() {
        return slideOffset;
    }

    @Override
    public void onPanelSlide(View panel, float offset) {
        slideOffset = offset;
        if (translucentView != null) {
            translucentView.setTranslucentProgress(offset);
        }
        Activity activity = ContextUtil.findActivity(panel.getContext());
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setStatusBarColor(ActivityHelper.computeStatusBarColor(offset));
        }
    }
}

package com.prisario.music.view.panel;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import helper.ActivityHelper;
import widget.TranslucentView;

/**
 * Couples a screen's content ({@link TranslucentView}) with its sliding-up panel: as the panel
 * opens the content is veiled and the status bar darkens alike. The screen registers it with
 * {@link SlidingUpPanelLayout#addPanelSlideListener} and reads {@link #getSlideOffset()} for its
 * status bar colour.
 */
public class SlidingPanelHelper implements SlidingUpPanelLayout.PanelSlideListener {

    private final TranslucentView translucentView;
    private final SlidingUpPanelLayout panelLayout;
    private float slideOffset;

    public SlidingPanelHelper(TranslucentView translucentView, SlidingUpPanelLayout panelLayout) {
        this.translucentView = translucentView;
        this.panelLayout = panelLayout;
    }

    /** How far the panel is open: 0 collapsed, 1 expanded. */
    public float getSlideOffset() {
        return slideOffset;
    }

    public SlidingUpPanelLayout getPanelLayout() {
        return panelLayout;
    }

    @Override
    public void onPanelSlide(View panel, float offset) {
        slideOffset = offset;
        if (translucentView != null) {
            translucentView.setTranslucentProgress(offset);
        }
        Activity activity = findActivity(panel.getContext());
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setStatusBarColor(ActivityHelper.computeStatusBarColor(offset));
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

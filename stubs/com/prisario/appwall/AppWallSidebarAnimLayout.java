/*
 * Stand-in for the maker's app-wall library class com.prisario.appwall.AppWallSidebarAnimLayout
 * (not served by any registry); written from its callers in the app. It shows nothing and lets
 * the code run.
 */
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The sidebar's animated entry to the app wall (promoted apps). This build has no app wall, so
 * the entry is hidden and has nothing to animate.
 */
public class AppWallSidebarAnimLayout extends FrameLayout {

    public AppWallSidebarAnimLayout(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** Plays the entry's attention animation when the drawer opens; hidden here, so none. */
    public void playAnim() {
        // No app wall in this build: the entry is hidden.
    }
}

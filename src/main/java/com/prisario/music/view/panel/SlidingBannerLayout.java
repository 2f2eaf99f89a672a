package com.prisario.music.view.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A bar that slides in over the bottom of a screen (the playing song's controls where the screen
 * has no sliding panel). {@link #hide()} slides it down out of sight.
 */
public class SlidingBannerLayout extends FrameLayout {

    public SlidingBannerLayout(Context context) {
        super(context);
    }

    public SlidingBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Slides the bar down below its place and leaves it gone. */
    public void hide() {
        if (getVisibility() != VISIBLE) {
            return;
        }
        animate().translationY(getHeight()).setDuration(200).withEndAction(() -> {
            setVisibility(GONE);
            setTranslationY(0);
        }).start();
    }
}

package r6;

import android.view.Gravity;

/**
 * Settings of the status-bar (floating) lyric. Place, width, font size and alpha are fractions
 * (0..1) of their range, as the settings sliders set them. Only {@link LyricConfigManager} changes
 * it; screens keep the one instance and read it again after each change.
 */
public class LyricConfig {
    /** Content: the current lyric line. */
    public static final int CONTENT_LYRIC = 0;
    /** Content: the song title. */
    public static final int CONTENT_TITLE = 1;

    boolean enabled;
    boolean clickable;
    boolean showPaused;
    int gravity = Gravity.CENTER;
    int content = CONTENT_LYRIC;
    float x;
    float y;
    float width = 1f;
    float fontSize = 0.5f;
    float alpha = 1f;
    int color = 0xff00c535;

    public boolean isEnabled() {
        return enabled;
    }

    /** Whether the lyric takes taps (opens the app); otherwise touches go through it. */
    public boolean isClickable() {
        return clickable;
    }

    /** Whether the lyric stays shown while playback is paused. */
    public boolean isShowPaused() {
        return showPaused;
    }

    public int getGravity() {
        return gravity;
    }

    public int getContent() {
        return content;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getColor() {
        return color;
    }
}

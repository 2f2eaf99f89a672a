package lrc;

import android.app.Activity;
import android.view.WindowManager;

import com.prisario.music.model.lrc.view.LyricView;

import app.config.MusicPreferences;
import app.event.LyricStyleEvent;

import player.PlayerManager;

/**
 * Runs a lyric view shown on its own page (full-screen lyric, lock screen): the lines glide along
 * (auto-scroll setting) only while the page is seen and the song plays, and when enabled the
 * screen is kept on while the page is seen.
 */
public class LyricLockController {
    private final Activity activity;
    private final LyricView lyricView;
    private boolean enabled;
    private boolean active = true;
    private boolean resumed = true;
    private boolean playing;
    private boolean autoScroll;
    /** Set while this controller holds the keep-screen-on flag, so it never clears another's. */
    private boolean keepingScreenOn;

    public LyricLockController(Activity activity, LyricView lyricView) {
        this.activity = activity;
        this.lyricView = lyricView;
        this.playing = PlayerManager.getInstance().isPlaying();
        this.autoScroll = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
        update();
    }

    /** Whether the screen is kept on while the lyric is seen. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        update();
    }

    /** Whether the lyric page is in view (e.g. its fragment is resumed). */
    public void setActive(boolean active) {
        this.active = active;
        update();
    }

    /** Whether the activity showing the lyric is resumed. */
    public void setResumed(boolean resumed) {
        this.resumed = resumed;
        if (resumed) {
            // The lock screen is not told play changes; it reads the state when it comes back.
            playing = PlayerManager.getInstance().isPlaying();
        }
        update();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        update();
    }

    /** Takes a changed auto-scroll setting; the view itself applies size, colour, align and font. */
    public void applyStyle(LyricStyleEvent event) {
        if (event.isAutoScrollChanged()) {
            autoScroll = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
            update();
        }
    }

    private void update() {
        boolean seen = active && resumed;
        lyricView.setAutoScroll(autoScroll && seen && playing);
        boolean keepOn = enabled && seen;
        if (keepOn && !keepingScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (!keepOn && keepingScreenOn) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        keepingScreenOn = keepOn;
    }
}

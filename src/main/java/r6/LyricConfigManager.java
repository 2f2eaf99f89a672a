/*
 * Stores the status-bar lyric settings in a private preferences file and mirrors them into one
 * LyricConfig that screens keep. The constructor loads every key into that object through read().
 * Each setter updates the field, stores it, then calls changed() so the floating lyric is redrawn
 * with the new value. reset() clears the file except the enabled switch and reloads.
 */
package r6;

import android.content.Context;
import android.content.SharedPreferences;

import desklyric.DeskLyricManager;
import util.ApplicationProvider;

/**
 * Keeps the status-bar lyric settings ({@link LyricConfig}) in their own preferences file, and
 * has the floating lyric redrawn after each change.
 */
public final class LyricConfigManager {

    /**
     * A file of its own, so the clear() in reset() wipes only these settings.
     */
    private static final String PREFS = "status_bar_lyric";
    /**
     * Volatile so that, with the check inside the lock, another thread never sees a half-built
     * manager.
     */
    private static volatile LyricConfigManager instance;

    private final SharedPreferences prefs;
    /**
     * The one object getConfig() hands out; read() overwrites its fields instead of replacing it,
     * so references held by screens stay current.
     */
    private final LyricConfig config = new LyricConfig();

    private LyricConfigManager() {
        prefs = ApplicationProvider.getInstance().getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        read();
    }

    public static LyricConfigManager getInstance() {
        if (instance == null) {
            synchronized (LyricConfigManager.class) {
                if (instance == null) {
                    instance = new LyricConfigManager();
                }
            }
        }
        return instance;
    }

    /** The live settings; the same instance after every change and reset. */
    public LyricConfig getConfig() {
        return config;
    }

    private void read() {
        // A fresh LyricConfig gives each missing key the default from its field initializers, e.g.
        // width 1 and font size 0.5, so defaults live in one place.
        LyricConfig defaults = new LyricConfig();
        config.enabled = prefs.getBoolean("enabled", defaults.enabled);
        config.clickable = prefs.getBoolean("clickable", defaults.clickable);
        config.showPaused = prefs.getBoolean("show_paused", defaults.showPaused);
        config.gravity = prefs.getInt("gravity", defaults.gravity);
        config.content = prefs.getInt("content", defaults.content);
        config.x = prefs.getFloat("x", defaults.x);
        config.y = prefs.getFloat("y", defaults.y);
        config.width = prefs.getFloat("width", defaults.width);
        config.fontSize = prefs.getFloat("font_size", defaults.fontSize);
        config.alpha = prefs.getFloat("alpha", defaults.alpha);
        config.color = prefs.getInt("color", defaults.color);
    }

    /** Back to the defaults; the enabled switch stays as it is. */
    public void reset() {
        // Saved before clear() and written back in the same edit; read() then refills every other
        // field from the defaults, since their keys are gone.
        boolean enabled = config.enabled;
        prefs.edit().clear().putBoolean("enabled", enabled).apply();
        read();
        changed();
    }

    public void setEnabled(boolean enabled) {
        // The field is set before changed(), so the redraw reads the new value even though apply()
        // writes to disk in the background.
        config.enabled = enabled;
        prefs.edit().putBoolean("enabled", enabled).apply();
        changed();
    }

    public void setClickable(boolean clickable) {
        config.clickable = clickable;
        prefs.edit().putBoolean("clickable", clickable).apply();
        changed();
    }

    public void setShowPaused(boolean showPaused) {
        config.showPaused = showPaused;
        prefs.edit().putBoolean("show_paused", showPaused).apply();
        changed();
    }

    public void setGravity(int gravity) {
        config.gravity = gravity;
        prefs.edit().putInt("gravity", gravity).apply();
        changed();
    }

    /** {@link LyricConfig#CONTENT_LYRIC} or {@link LyricConfig#CONTENT_TITLE}. */
    public void setContent(int content) {
        config.content = content;
        prefs.edit().putInt("content", content).apply();
        changed();
    }

    public void setX(float x) {
        config.x = x;
        prefs.edit().putFloat("x", x).apply();
        changed();
    }

    public void setY(float y) {
        config.y = y;
        prefs.edit().putFloat("y", y).apply();
        changed();
    }

    public void setWidth(float width) {
        config.width = width;
        prefs.edit().putFloat("width", width).apply();
        changed();
    }

    public void setFontSize(float fontSize) {
        config.fontSize = fontSize;
        prefs.edit().putFloat("font_size", fontSize).apply();
        changed();
    }

    public void setAlpha(float alpha) {
        config.alpha = alpha;
        prefs.edit().putFloat("alpha", alpha).apply();
        changed();
    }

    public void setColor(int color) {
        config.color = color;
        prefs.edit().putInt("color", color).apply();
        changed();
    }

    private void changed() {
        // Reached after every setter and reset, so any change shows at once.
        DeskLyricManager.getInstance().updateStatusBarLyric();
    }
}

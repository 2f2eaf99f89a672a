/*
 * Shows up to two overlay windows above other apps, a desktop lyric and a status-bar lyric, each a
 * LyricView added to the system WindowManager of the application context. Visibility comes from
 * MusicPreferences, LyricConfig and the overlay permission; updateDeskLyric and
 * updateStatusBarLyric add or remove the windows and then call updateListening. While a window
 * exists or the status-bar lyric is enabled, the manager is registered with PlayerManager. It then
 * rebinds the views on song changes, passes progress through as the lyric time, and re-evaluates
 * the status-bar window when play state changes.
 */
package desklyric;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.util.ArrayList;
import java.util.List;

import app.config.MusicPreferences;
import app.lyric.LyricHintStyle;
import app.lyric.LyricLine;
import app.lyric.LyricScrollStyle;
import loader.LyricLoader;
import lrc.LyricProvider;
import lrc.LyricSourceProvider;
import lyric.MusicLyricRequest;
import permission.OverlayPermission;
import player.PlayerManager;
import r6.LyricConfig;
import r6.LyricConfigManager;
import ui.ActivityCallback;
import util.ApplicationProvider;

/**
 * The floating lyrics drawn over other apps (overlay windows): the desktop lyric (two lines at
 * the bottom, switched in the lyric settings) and the status-bar lyric (one line placed and
 * styled by {@link LyricConfig}). Both follow the player while shown.
 */
public final class DeskLyricManager implements ActivityCallback {

    /** Told when the desktop lyric is shown or hidden, or locked against touches. */
    public interface OnDeskLyricChangeListener {
        void onDeskLyricLockChanged(boolean lock);

        void onDeskLyricShowChanged(boolean show);
    }

    /**
     * Eagerly created single instance; the windows and listener registration are shared state, so
     * all callers go through getInstance.
     */
    private static final DeskLyricManager INSTANCE = new DeskLyricManager();

    private final List<OnDeskLyricChangeListener> listeners = new ArrayList<>();
    private LyricView deskView;
    private LyricView statusBarView;
    private boolean listening;

    private DeskLyricManager() {
    }

    public static DeskLyricManager getInstance() {
        return INSTANCE;
    }

    public void addListener(OnDeskLyricChangeListener listener) {
        // Adding a listener twice has no effect, so it is notified once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnDeskLyricChangeListener listener) {
        listeners.remove(listener);
    }

    /** Shows or hides the desktop lyric and keeps the choice. */
    public void setShow(boolean show) {
        MusicPreferences.getInstance().setShowDesktopLyrics(show);
        updateDeskLyric();
        // Iterates over a copy so a listener may remove itself while being notified.
        for (OnDeskLyricChangeListener listener : new ArrayList<>(listeners)) {
            listener.onDeskLyricShowChanged(show);
        }
    }

    /** Shows the floating lyrics that the settings keep on (the app calls it as it starts). */
    public void restore() {
        updateDeskLyric();
        updateStatusBarLyric();
    }

    private Context context() {
        // The application context is used for the windows and the views, so they do not depend on
        // any activity staying alive.
        return ApplicationProvider.getInstance().getApplication();
    }

    private void updateDeskLyric() {
        Context context = context();
        // Both the stored choice and the overlay permission are needed; without the permission an
        // existing window is removed as if the user had hidden it.
        boolean show = MusicPreferences.getInstance().isShowDesktopLyrics() && OverlayPermission.hasPermission(context);
        // A window already on screen is kept as it is, so this only creates or removes, never
        // restyles.
        if (show && deskView == null) {
            deskView = new LyricView(context);
            deskView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            deskView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
            // Window height is four text heights, and the window is lifted six text heights from
            // the bottom edge, e.g. 18 sp at density 2 gives 36 px, so 144 px tall and 216 px up.
            float textPx = sp(context, MusicPreferences.getInstance().getLyricTextSize());
            // False keeps the desktop lyric touchable.
            WindowManager.LayoutParams params = createParams((int) (textPx * 4), false);
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            params.y = (int) (textPx * 6);
            windowManager().addView(deskView, params);
            bind(deskView, 2);
        } else if (!show && deskView != null) {
            windowManager().removeView(deskView);
            deskView = null;
        }
        updateListening();
    }

    /** Applies the status-bar lyric settings: shows, moves, restyles or hides it. */
    public void updateStatusBarLyric() {
        Context context = context();
        LyricConfig config = LyricConfigManager.getInstance().getConfig();
        boolean show = config.isEnabled() && OverlayPermission.hasPermission(context)
                && (config.isShowPaused() || PlayerManager.getInstance().isPlaying());
        // The old window is always removed first, so every call rebuilds the view from the current
        // config and reloads its lyric through bind.
        if (statusBarView != null) {
            windowManager().removeView(statusBarView);
            statusBarView = null;
        }
        if (show) {
            // Font size 0..1 spans 10..30 sp; width 0..1 spans a fifth to all of the screen.
            float textSp = 10 + 20 * config.getFontSize();
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            int height = (int) (sp(context, textSp) * 1.6f);
            WindowManager.LayoutParams params = createParams(height, !config.isClickable());
            // Worked example: width 0.5 gives 0.2 + 0.4 = 0.6 of a 1080 px screen, 648 px; x then
            // scales over the free 432 px, so x = 1 puts the right edge on the screen edge, and y
            // does the same vertically.
            params.width = (int) (screenWidth * (0.2f + 0.8f * config.getWidth()));
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = (int) (config.getX() * (screenWidth - params.width));
            params.y = (int) (config.getY() * (screenHeight - height));
            // Alpha is floored at 0.1 so the window never becomes fully invisible while still
            // shown.
            params.alpha = Math.max(0.1f, config.getAlpha());
            statusBarView = new LyricView(context);
            statusBarView.setTextSize((int) textSp);
            statusBarView.setCurrentTextColor(config.getColor());
            statusBarView.setTextAlign(config.getGravity() == Gravity.CENTER ? 1 : 0);
            if (config.isClickable()) {
                // Only a clickable lyric gets a click handler; otherwise createParams made the
                // window pass touches through.
                statusBarView.setOnClickListener(v -> openApp(v.getContext()));
            }
            windowManager().addView(statusBarView, params);
            bind(statusBarView, 1);
        }
        updateListening();
    }

    /** Fills view with the current song: its lyric, or its title when the settings ask so. */
    private void bind(LyricView view, int maxLines) {
        Music music = PlayerManager.getInstance().getCurrentMusic();
        // Title mode is checked by comparing the view with statusBarView, so the desktop lyric
        // always shows lyrics.
        if (view == statusBarView && LyricConfigManager.getInstance().getConfig().getContent() == LyricConfig.CONTENT_TITLE) {
            // No lyric load may fill this view any more.
            view.setLyricSource(null);
            view.setLyricLine(new LyricHintStyle(music == null ? "" : music.getTitle()));
            return;
        }
        LyricSourceProvider source = new LyricSourceProvider(view) {
            @Override
            public LyricLine createDefaultLine(LyricView lyricView, LyricProvider provider) {
                // Until the provider reports loaded, the view shows the song title (empty when
                // nothing plays) as a hint; afterwards a scrolling line limited to maxLines, 2 for
                // the desktop and 1 for the status bar.
                if (provider.getState() != LyricProvider.STATE_LOADED) {
                    return new LyricHintStyle(music == null ? "" : music.getTitle());
                }
                LyricScrollStyle line = new LyricScrollStyle(provider);
                line.setMaxLines(maxLines);
                return line;
            }
        };
        LyricLoader.getInstance().load(new MusicLyricRequest(music),
                LyricLoader.FLAG_STORED_PATH | LyricLoader.FLAG_SAME_NAME | LyricLoader.FLAG_CACHE, source);
        // The song's own time offset and the current progress are applied at once, so the new
        // lyric starts at the right line before the next progress update.
        view.setTimeOffset(music == null ? 0 : music.getTimeOffset());
        view.setCurrentTime(PlayerManager.getInstance().getProgress());
    }

    /** Follows the player only while a floating lyric is shown. */
    private void updateListening() {
        // Listening continues while the status-bar lyric is enabled even with no window, because
        // onPlayStateChanged must be able to show it again when playback resumes.
        boolean need = deskView != null || statusBarView != null
                || LyricConfigManager.getInstance().getConfig().isEnabled();
        if (need && !listening) {
            PlayerManager.getInstance().addListener(this);
        } else if (!need && listening) {
            PlayerManager.getInstance().removeListener(this);
        }
        // The flag mirrors the registration so add and remove are each called once per transition.
        listening = need;
    }

    @Override
    public void onMusicChanged(Music music) {
        // A song change rebinds only the windows that exist; hidden lyrics are not loaded.
        if (deskView != null) {
            bind(deskView, 2);
        }
        if (statusBarView != null) {
            bind(statusBarView, 1);
        }
    }

    @Override
    public void updateProgress(int progress) {
        if (deskView != null) {
            deskView.setCurrentTime(progress);
        }
        if (statusBarView != null) {
            statusBarView.setCurrentTime(progress);
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // The status-bar lyric may hide while paused.
        if (!LyricConfigManager.getInstance().getConfig().isShowPaused()) {
            updateStatusBarLyric();
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
    }

    @SuppressWarnings("deprecation")
    private static WindowManager.LayoutParams createParams(int height, boolean passTouches) {
        // From Android O overlays must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so keys and focus stay with the app underneath.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (passTouches) {
            // Touches go through to the app below instead of to the lyric.
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }
        return new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, height, type, flags,
                PixelFormat.TRANSLUCENT);
    }

    private static float sp(Context context, float sp) {
        // Converts sp to pixels using the display's density and font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    private static void openApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // The view's context is the application, not an activity, so starting an activity from
            // it needs NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}

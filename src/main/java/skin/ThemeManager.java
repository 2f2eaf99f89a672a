package skin;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.theme.ThemePreferenceFactory;

import audio.mp3.free.music.player.R;

import ui.ActivityCallback;

/**
 * The app's theme in use and the way it reaches the views. Views say what part of the theme they
 * show by their tag (android:tag or View.setTag, e.g. "titleColor"); {@link #applyTheme} walks a
 * view tree and has each tagged view themed by the first setter that handles its tag: the setter
 * the view was given through {@link #applyTag}, then the screen's setter, then the app's
 * defaults ({@link ThemeFactory#getSettingsProvider()}). A view tagged {@value #TAG_IGNORE} is
 * left alone with everything below it.
 *
 * <p>Open screens register as {@link ActivityCallback}s (held weakly, so a screen that is gone
 * never stays reachable from here); a theme change reaches each of them through
 * {@link ActivityCallback#onThemeChanged(DialogBinder)}.
 */
public final class ThemeManager {

    /** Tag of a view (and its children) that keeps its own look whatever the theme. */
    public static final String TAG_IGNORE = "ignore";

    private static volatile ThemeManager instance;

    private final List<WeakReference<ActivityCallback>> callbacks = new ArrayList<>();
    private ThemeFactory factory;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    /** The factory that loads, stores and announces the theme (the app's preference store). */
    public synchronized ThemeFactory getThemeFactory() {
        if (factory == null) {
            factory = createFactory();
        }
        return factory;
    }

    private static ThemeFactory createFactory() {
        return new ThemePreferenceFactory();
    }

    /** The theme in use. */
    public DialogBinder getCurrentTheme() {
        return getThemeFactory().getCurrentTheme();
    }

    /**
     * Makes {@code theme} the theme in use: stores it for the next start and tells every open
     * screen. Call on the UI thread.
     */
    public void setTheme(DialogBinder theme) {
        getThemeFactory().applyTheme(theme, true, true);
    }

    // ---- Open screens ----

    /** Registers an open screen; adding one twice has no effect. */
    public synchronized void addListener(ActivityCallback callback) {
        if (callback == null || indexOf(callback) >= 0) {
            return;
        }
        callbacks.add(new WeakReference<>(callback));
    }

    public synchronized void removeListener(ActivityCallback callback) {
        int index = indexOf(callback);
        if (index >= 0) {
            callbacks.remove(index);
        }
    }

    /**
     * The open screens, in the order they registered, as a copy: a callback may register or
     * unregister screens while the caller walks the list.
     */
    public synchronized List<ActivityCallback> getActivityCallbacks() {
        List<ActivityCallback> result = new ArrayList<>(callbacks.size());
        for (Iterator<WeakReference<ActivityCallback>> it = callbacks.iterator(); it.hasNext(); ) {
            ActivityCallback callback = it.next().get();
            if (callback == null) {
                it.remove();
            } else {
                result.add(callback);
            }
        }
        return result;
    }

    private int indexOf(ActivityCallback callback) {
        for (int i = 0; i < callbacks.size(); i++) {
            if (callbacks.get(i).get() == callback) {
                return i;
            }
        }
        return -1;
    }

    // ---- Theming views ----

    /** Themes the tagged views of the tree under {@code root} with the theme in use. */
    public void applyTheme(View root) {
        applyTheme(root, getCurrentTheme(), null);
    }

    /**
     * Themes the tagged views under {@code root} with the theme in use, asking {@code setter}
     * before the app's defaults.
     */
    public void applyTheme(View root, SkinViewSetter setter) {
        applyTheme(root, getCurrentTheme(), setter);
    }

    /**
     * Themes the tagged views under {@code root} with {@code theme} (which may be a preview, not
     * the theme in use), asking {@code setter} (may be null) before the app's defaults.
     */
    public void applyTheme(View root, DialogBinder theme, SkinViewSetter setter) {
        if (root == null || theme == null) {
            return;
        }
        SkinViewSetter defaults = getThemeFactory().getSettingsProvider();
        ArrayDeque<View> pending = new ArrayDeque<>();
        pending.add(root);
        while (!pending.isEmpty()) {
            View view = pending.poll();
            Object tag = view.getTag();
            if (TAG_IGNORE.equals(tag)) {
                continue;
            }
            if (tag != null) {
                dispatch(view, theme, setter, defaults, tag);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    pending.add(group.getChildAt(i));
                }
            }
        }
    }

    /**
     * Gives {@code view} the tag {@code tag} and the setter {@code setter} (may be null), which is
     * asked first whenever the view is themed again, and themes it now with the theme in use.
     */
    public void applyTag(View view, SkinViewSetter setter, Object tag) {
        applyTag(view, getCurrentTheme(), setter, tag);
    }

    /**
     * Gives {@code view} the tag {@code tag} and the setter {@code setter} (may be null), and
     * themes that one view with {@code theme}.
     */
    public void applyTag(View view, DialogBinder theme, SkinViewSetter setter, Object tag) {
        if (view == null) {
            return;
        }
        view.setTag(tag);
        if (setter != null) {
            view.setTag(R.id.theme_view_setter, setter);
        }
        if (theme != null && tag != null && !TAG_IGNORE.equals(tag)) {
            dispatch(view, theme, null, getThemeFactory().getSettingsProvider(), tag);
        }
    }

    private static boolean dispatch(View view, DialogBinder theme, SkinViewSetter setter, SkinViewSetter defaults, Object tag) {
        Object own = view.getTag(R.id.theme_view_setter);
        if (own instanceof SkinViewSetter && own != setter && ((SkinViewSetter) own).applyTheme(theme, tag, view)) {
            return true;
        }
        if (setter != null && setter.applyTheme(theme, tag, view)) {
            return true;
        }
        return defaults != null && defaults.applyTheme(theme, tag, view);
    }
}

package com.prisario.music.activity.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.base.BaseFragment;
import app.config.RingtoneHelper;
import app.dialog.ArtworkDialog;
import audio.mp3.free.music.player.R;
import com.prisario.music.activity.AddSongsContract;
import data.BackgroundTask;
import dialog.CacheManager;
import progress.ProgressDialogHelper;
import skin.DialogBinder;
import skin.SkinViewSetter;
import skin.ThemeManager;
import task.TaskHelper;
import ui.ActivityCallback;
import util.BackgroundRunner;
import util.DebugConfig;
import util.DensityUtil;
import util.ScreenUtil;
import util.StatusBarUtil;

/**
 * Base of the app's screens. {@link #onCreate} runs the intent check {@link #initData(Bundle)}
 * (true means the screen cannot show and it finishes at once), shows {@link #getLayoutId()}, hands
 * the view to {@link #initView(View, Bundle)}, then {@link #onViewsCreated()}, and themes the
 * screen with the theme in use; while it lives it is an open screen of {@link ThemeManager}, so a
 * theme change reaches it through {@link #onThemeChanged(DialogBinder)}.
 *
 * <p>Loading follows one pattern: {@link #startLoading(Object)} runs {@link #loadData(Object)}
 * off the main thread and hands its result to {@link #onDataLoaded(Object, Object)} on the main
 * thread; a screen reloads what it shows in {@link #refresh()} (the app calls it when the data
 * changed; nothing by default, as each screen knows which load to start). The status bar follows the hooks {@link #getStatusBarColor(DialogBinder)},
 * {@link #isDarkStatusBar(DialogBinder)} and {@link #isStatusBarTranslucent(DialogBinder)}.
 */
public abstract class BaseActivity extends AppCompatActivity implements SkinViewSetter, ActivityCallback {

    private static final String TAG = "BaseActivity";

    /** The view made from {@link #getLayoutId()}; null until the content is shown. */
    protected View rootView;
    /** The layout's back arrow ({@code R.id.back_button}), or null when the layout has none. */
    protected View backButton;
    /** Whether the screen is in landscape; kept up to date on configuration changes. */
    protected boolean isLandscape;

    private boolean resumed;
    /** Tasks waiting for the screen to be resumed, at most one per name, in order. */
    private final List<TaskHelper.NamedTask> pendingTasks = new ArrayList<>();

    /** Where an edge swipe started, or -1 when no swipe back is being tracked. */
    private float swipeStartX = -1;
    private float swipeStartY;

    /**
     * Result launchers by request code, registered while the screen is made (as the result API
     * requires). 100: the song picker for a playlist just made (PlaylistNameDialog); the picker
     * adds the songs and tells the open screens itself, so its result needs no more handling.
     */
    private final SparseArray<ActivityResultLauncher> resultLaunchers = new SparseArray<>();
    {
        resultLaunchers.put(100, registerForActivityResult(new AddSongsContract(), playlist -> { }));
    }

    /** The launcher registered under {@code requestCode}, or null. */
    public ActivityResultLauncher getResultLauncher(int requestCode) {
        return resultLaunchers.get(requestCode);
    }

    /** The layout this screen shows. */
    protected abstract int getLayoutId();

    /** Sets up the freshly shown layout; {@link #rootView} is already set. */
    protected abstract void initView(View rootView, Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLandscape = ScreenUtil.isLandscape(this);
        // An invalid intent ends the screen before any content is shown.
        if (initData(savedInstanceState)) {
            finish();
            return;
        }
        showContentView();
        initView(rootView, savedInstanceState);
        onViewsCreated();
        initTheme();
    }

    /**
     * Reads what the screen needs from its intent before the content is made. Returns true when
     * the intent is not usable, so the screen finishes without showing anything.
     */
    protected boolean initData(Bundle savedInstanceState) {
        return false;
    }

    /** Makes the content view from {@link #getLayoutId()}; it becomes {@link #rootView}. */
    protected View createContentView() {
        ViewGroup parent = findViewById(android.R.id.content);
        rootView = getLayoutInflater().inflate(getLayoutId(), parent, false);
        return rootView;
    }

    private void showContentView() {
        setContentView(createContentView());
        backButton = rootView.findViewById(R.id.back_button);
    }

    /**
     * Runs once {@link #initView(View, Bundle)} has set the views up, each time the content is
     * made; screens fill their views with the data they show here.
     */
    protected void onViewsCreated() {
    }

    /**
     * Makes the content again (e.g. for the layout of the new orientation) and sets it up as
     * {@link #onCreate} does, with {@code state} as the saved state.
     */
    protected void reloadViews(Bundle state) {
        showContentView();
        initView(rootView, state);
        onViewsCreated();
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = ScreenUtil.isLandscape(newConfig);
        if (landscape != isLandscape) {
            isLandscape = landscape;
            onOrientationChanged(landscape);
        }
    }

    /**
     * The screen turned (only reached when the screen handles orientation changes itself);
     * {@link #isLandscape} already holds the new value.
     */
    protected void onOrientationChanged(boolean landscape) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // A copy, as a task may queue another one.
        List<TaskHelper.NamedTask> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        for (TaskHelper.NamedTask task : tasks) {
            task.run();
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        ThemeManager.getInstance().removeListener(this);
        pendingTasks.clear();
        super.onDestroy();
    }

    /**
     * The artwork dialog's gallery pick (10) and crops (11, and 12 from the artwork search) come
     * back to the screen that showed it: they are handed to {@link ArtworkDialog}. The return from
     * the system's write-settings screen (19263) sets the ringtone that waited for that access.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArtworkDialog.onActivityResult(this, requestCode, resultCode, data);
        if (requestCode == 19263) {
            RingtoneHelper.resumePendingRingtone();
        }
    }

    /**
     * Runs {@code task} now, or, with {@code whenResumed} while the screen is not resumed, once it
     * is (e.g. showing a dialog from onActivityResult); a waiting task with the same name is
     * replaced by the newer one. Call on the main thread.
     */
    protected void runTask(TaskHelper.NamedTask task, boolean whenResumed) {
        if (!whenResumed || resumed) {
            task.run();
            return;
        }
        for (Iterator<TaskHelper.NamedTask> iterator = pendingTasks.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getName().equals(task.getName())) {
                iterator.remove();
            }
        }
        pendingTasks.add(task);
    }

    // ---- Theme ----

    /** Themes the screen with the theme in use and registers it for later theme changes. */
    protected void initTheme() {
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
        ThemeManager.getInstance().addListener(this);
    }

    /**
     * Themes the screen's views and the status bar with {@code theme} (the theme in use, or a
     * preview of one).
     */
    public void applyTheme(DialogBinder theme) {
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
        updateStatusBar(theme);
    }

    /** The theme in use changed: the screen takes it on. */
    @Override
    public void onThemeChanged(DialogBinder theme) {
        applyTheme(theme);
    }

    /**
     * Themes a view whose tag is particular to this screen; returns false for the tags the app's
     * defaults handle.
     */
    @Override
    public boolean applyTheme(DialogBinder theme, Object tag, View view) {
        return false;
    }

    /**
     * Whether the screen sets the status bar's colour and icons itself; when false the system's
     * status bar is left as it is.
     */
    protected boolean isImmersiveStatusBar() {
        return true;
    }

    /**
     * The colour of the status bar. Transparent by default, so the screen's themed top shows
     * through.
     */
    protected int getStatusBarColor(DialogBinder theme) {
        return Color.TRANSPARENT;
    }

    /**
     * Whether the status bar gets dark icons (it lies over something light). By default it
     * follows the status bar colour when that is nearly opaque (alpha 204 of 255 or more), and
     * the theme's surface otherwise.
     */
    protected boolean isDarkStatusBar(DialogBinder theme) {
        int color = getStatusBarColor(theme);
        if (Color.alpha(color) < 204) {
            return theme.isLightTheme();
        }
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * Whether the content is drawn under the status bar; the layouts keep it clear with their
     * status_bar_space spacer. When false the content starts below the status bar.
     */
    protected boolean isStatusBarTranslucent(DialogBinder theme) {
        return true;
    }

    /** A view laid behind the status bar and tinted with {@link #getTranslucentColor}, or null. */
    protected View getTranslucentView() {
        return null;
    }

    /** The tint of {@link #getTranslucentView()}; the status bar colour by default. */
    protected int getTranslucentColor(DialogBinder theme) {
        return getStatusBarColor(theme);
    }

    /** Gives the status bar (and the translucent view) the colours the hooks ask for. */
    protected void updateStatusBar(DialogBinder theme) {
        if (theme == null || !isImmersiveStatusBar()) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getStatusBarColor(theme));
        WindowCompat.setDecorFitsSystemWindows(window, !isStatusBarTranslucent(theme));
        StatusBarUtil.setLightStatusBar(this, isDarkStatusBar(theme));
        View translucentView = getTranslucentView();
        if (translucentView != null) {
            translucentView.setBackgroundColor(getTranslucentColor(theme));
        }
    }

    // ---- Loading ----

    /** Starts a load without a parameter. */
    protected void startLoading() {
        startLoading(null);
    }

    /**
     * Runs {@link #loadData(Object)} with {@code param} off the main thread, then
     * {@link #onDataLoaded(Object, Object)} on the main thread unless the screen is gone by then.
     */
    protected void startLoading(final Object param) {
        BackgroundTask.execute(() -> {
            final Object data;
            try {
                data = loadData(param);
            } catch (RuntimeException e) {
                // A failed load leaves the screen as it is rather than ending the app.
                DebugConfig.logError(TAG, e);
                return;
            }
            BackgroundRunner.getInstance().post(() -> {
                if (!isDestroyed()) {
                    onDataLoaded(param, data);
                }
            });
        });
    }

    /** Loads the data for {@code param}; runs off the main thread, so it must not touch views. */
    protected Object loadData(Object param) {
        return null;
    }

    /** Shows what {@link #loadData(Object)} returned for {@code param}; runs on the main thread. */
    protected void onDataLoaded(Object param, Object data) {
    }

    /**
     * Shows or closes the modal "loading" dialog over the screen while it works. Closing it closes
     * every dialog the screen has open through the app's dialog helpers.
     */
    protected void showLoading(boolean show) {
        if (show) {
            ProgressDialogHelper.show(this, getString(R.string.common_loading));
        } else {
            CacheManager.clear(this);
        }
    }

    /** Receives an app event meant for the open screens. */
    public void onEvent(Object event) {
    }

    // ---- Fragments ----

    /** The fragment manager that this screen's dialogs and pages go through. */
    public FragmentManager obtainFragmentManager() {
        return getSupportFragmentManager();
    }

    /** What the dialogs shown from this screen are tied to: they close when the screen does. */
    public LifecycleOwner getDialogOwner() {
        return this;
    }

    /**
     * Shows {@code page} in the screen's page container ({@code R.id.main_fragment_container}):
     * with {@code addToBackStack} over the current page, which is hidden and comes back with the
     * back key, otherwise in its place. The page's class name is its tag.
     */
    public void showFragment(BaseFragment page, boolean addToBackStack, boolean animate) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out);
        }
        String tag = page.getClass().getSimpleName();
        if (addToBackStack) {
            Fragment current = manager.findFragmentById(R.id.main_fragment_container);
            if (current != null) {
                transaction.hide(current);
            }
            transaction.add(R.id.main_fragment_container, page, tag);
            transaction.addToBackStack(null);
        } else {
            transaction.replace(R.id.main_fragment_container, page, tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Binds the floating button and the list locator to the list now shown, when the screen has
     * them; called when the page or its list changes.
     */
    public void updateFloatButton() {
    }

    /**
     * Told by the album/folder list (AlbumFragment) that it shows folders; screens that act
     * differently on folders override it. Screens without such behaviour ignore it.
     */
    public void setFolderMode() {
    }

    /** Closes the menus this screen has open (the options menu and its toolbars' overflow menus). */
    public void closeOpenMenus() {
        closeOptionsMenu();
        if (rootView != null) {
            dismissToolbarMenus(rootView);
        }
    }

    private static void dismissToolbarMenus(View view) {
        if (view instanceof Toolbar) {
            ((Toolbar) view).dismissPopupMenus();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dismissToolbarMenus(group.getChildAt(i));
            }
        }
    }

    // ---- Swipe back ----

    /** Whether the screen shows over the lock screen. */
    public boolean isLockActivity() {
        return false;
    }

    /**
     * Whether a swipe from the left edge leaves the screen as the back key does. Screens over the
     * lock screen have their own way out.
     */
    protected boolean canSwipeBack() {
        return !isLockActivity();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (canSwipeBack()) {
            trackSwipeBack(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * A swipe counts when it starts within 20dp of the left edge and ends at least a third of the
     * screen width to the right, moving more sideways than up or down.
     */
    private void trackSwipeBack(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swipeStartX = event.getX() <= DensityUtil.dp2px(this, 20) ? event.getX() : -1;
                swipeStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (swipeStartX >= 0) {
                    float dx = event.getX() - swipeStartX;
                    float dy = Math.abs(event.getY() - swipeStartY);
                    if (dx > ScreenUtil.getScreenWidth(this) / 3f && dy < dx / 2) {
                        onBackPressed();
                    }
                }
                swipeStartX = -1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                swipeStartX = -1;
                break;
            default:
                break;
        }
    }
}

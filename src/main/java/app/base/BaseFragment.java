package app.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.prisario.music.view.LocationListener;
import com.prisario.music.view.index.RecyclerLocationView;

import data.BackgroundTask;
import skin.DialogBinder;
import skin.SkinViewSetter;
import skin.ThemeManager;
import ui.ActivityCallback;
import util.BackgroundRunner;
import util.DebugConfig;
import util.ScreenUtil;

/**
 * Base of the app's fragments. It inflates {@link #getLayoutId()}, hands the view to
 * {@link #initView}, themes it with the theme in use and keeps it themed while it lives (the
 * fragment is an open screen of {@link ThemeManager}; its own tags go through
 * {@link #applyTheme(DialogBinder, Object, View)}).
 *
 * <p>Loading follows one pattern: {@link #startLoading()} runs {@link #loadData(Object)} off the
 * main thread and hands its result to {@link #onDataLoaded(Object, Object)} on the main thread;
 * {@link #refresh()} (what the app calls when the data changed) starts it again.
 */
public abstract class BaseFragment extends Fragment implements SkinViewSetter, ActivityCallback {

    private static final String TAG = "BaseFragment";

    /** The host activity, set when the fragment is attached. */
    protected FragmentActivity activity;
    /** The same host, as a Context. */
    protected Context context;
    /** The inflated layout; null before onCreateView and after onDestroyView. */
    protected View rootView;
    /** Whether the screen is in landscape; kept up to date on configuration changes. */
    protected boolean isLandscape;

    /**
     * Counts the loads started: only the result of the latest one is delivered, and none after
     * the view is gone.
     */
    private int loadGeneration;

    /** The layout this fragment shows. */
    protected abstract int getLayoutId();

    /** Sets up the freshly inflated layout; {@link #rootView} is already set. */
    protected abstract void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState);

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = requireActivity();
        this.isLandscape = ScreenUtil.isLandscape(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView(rootView, inflater, savedInstanceState);
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
        // Registered only while there are views to re-theme.
        ThemeManager.getInstance().addListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        ThemeManager.getInstance().removeListener(this);
        // A load still running must not reach views that are gone.
        loadGeneration++;
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean landscape = ScreenUtil.isLandscape(newConfig);
        if (landscape != isLandscape) {
            isLandscape = landscape;
            onOrientationChanged(landscape);
        }
    }

    /**
     * The screen turned (only reached when the host handles orientation changes itself);
     * {@link #isLandscape} already holds the new value.
     */
    protected void onOrientationChanged(boolean landscape) {
    }

    // ---- Theme ----

    /** Themes this fragment's views with {@code theme} (the theme in use, or a preview of one). */
    public void applyTheme(DialogBinder theme) {
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
    }

    /** The theme in use changed: the views take it on. */
    @Override
    public void onThemeChanged(DialogBinder theme) {
        applyTheme(theme);
    }

    /**
     * Themes a view whose tag is particular to this fragment; returns false for the tags the app's
     * defaults handle.
     */
    @Override
    public boolean applyTheme(DialogBinder theme, Object tag, View view) {
        return false;
    }

    // ---- Events ----

    /**
     * An app-wide event posted to every open screen (a playlist or a setting changed, ...); each
     * fragment picks the events it cares about by type.
     */
    public void onEvent(Object event) {
    }

    // ---- Loading ----

    /**
     * The data changed: loads it again. Without a view there is nothing to show; the next
     * {@link #initView} loads afresh.
     */
    @Override
    public void refresh() {
        if (rootView != null) {
            startLoading();
        }
    }

    /**
     * This page became the current one: it binds the screen's locate button ({@code
     * locationView}) and floating button ({@code listener}, may be null) to its list. A page
     * without a list hides the one and lets the other go.
     */
    public void dispatchLocation(LocationListener listener, RecyclerLocationView locationView) {
        if (locationView != null) {
            locationView.setAllowShown(false);
        }
        if (listener != null) {
            listener.attach(null, null);
        }
    }

    /** Starts a load without a parameter. */
    protected void startLoading() {
        startLoading(null);
    }

    /**
     * Runs {@link #loadData(Object)} with {@code param} off the main thread, then
     * {@link #onDataLoaded(Object, Object)} on the main thread, if this is still the latest load
     * and the view still exists.
     */
    protected void startLoading(final Object param) {
        final int generation = ++loadGeneration;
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
                if (generation == loadGeneration && rootView != null) {
                    onDataLoaded(param, data);
                }
            });
        });
    }

    /** Loads the data; runs off the main thread, so it must not touch views. */
    protected Object loadData(Object param) {
        return null;
    }

    /** Shows what {@link #loadData(Object)} returned for {@code param}; runs on the main thread. */
    protected void onDataLoaded(Object param, Object data) {
    }

    // ---- Navigation ----

    /** Leaves this page the way the back key does. */
    public void close() {
        if (activity != null && isAdded()) {
            activity.getOnBackPressedDispatcher().onBackPressed();
        }
    }

    /** The child fragment in the container {@code containerId}, or null. */
    protected Fragment findChildFragment(int containerId) {
        return isAdded() ? getChildFragmentManager().findFragmentById(containerId) : null;
    }
}

/*
 * Stand-in for the maker's library class com.prisario.base.activity.BaseDialogFragment (not served
 * by any registry); written from its subclasses in the app, with only the members they override
 * or call.
 */
package com.prisario.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * DialogFragment base that knows its host activity by type and lays out its window from a few
 * hooks: height, dim, background, full screen and system-bar colours. Subclasses build their
 * content in onCreateView as with any fragment.
 *
 * @param <T> the activity type the dialog is shown from, available as {@link #activity}
 */
public abstract class BaseDialogFragment<T extends Activity> extends DialogFragment {

    /**
     * The host activity; set when the fragment is attached. Public, as helpers of a dialog (such
     * as its click listeners) read it too.
     */
    public T activity;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host of another type is a programming error, reported here rather than at first use.
        activity = (T) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view brings its own header; the window background comes from createBackground.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is shown by super.onStart, so its window exists from here on.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            setupWindow(dialog, dialog.getWindow());
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A host that keeps itself across rotation keeps this dialog too: its height must follow.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getDialogHeight(newConfig));
        }
    }

    private void setupWindow(Dialog dialog, Window window) {
        window.setBackgroundDrawable(createBackground());
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getDialogHeight(getResources().getConfiguration()));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(getDimAmount());
        if (isFullScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        applyWindowStyle(dialog, window);
    }

    /**
     * Last step of the window set-up. The default colours the system bars when
     * {@link #shouldStyleSystemBars()} says so.
     */
    protected void applyWindowStyle(Dialog dialog, Window window) {
        if (!shouldStyleSystemBars()) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getStatusBarColor());
        window.setNavigationBarColor(getNavigationBarColor());
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        flags = isStatusBarLight() ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        flags = isNavigationBarLight() ? flags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        decorView.setSystemUiVisibility(flags);
        decorView.setFitsSystemWindows(isFitsSystemWindows());
    }

    /** Window height in pixels, or a ViewGroup.LayoutParams constant; wraps the content by default. */
    protected int getDialogHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** How much the screen behind the dialog is darkened, 0 (not at all) to 1 (black). */
    protected float getDimAmount() {
        return 0.5f;
    }

    /** True to hide the status bar while the dialog shows (as over the lock screen). */
    protected boolean isFullScreen() {
        return false;
    }

    /** The window background; transparent by default, so the content view's own background shows. */
    protected Drawable createBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    /** Only a full-screen window covers the system bars, so by default only it colours them. */
    protected boolean shouldStyleSystemBars() {
        return isFullScreen();
    }

    protected int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    protected int getNavigationBarColor() {
        return Color.TRANSPARENT;
    }

    /** True when the status bar behind the icons is light, so the icons are drawn dark. */
    protected boolean isStatusBarLight() {
        return false;
    }

    /** True when the navigation bar is light, so its buttons are drawn dark. */
    protected boolean isNavigationBarLight() {
        return false;
    }

    /** False lets the content reach under the system bars. */
    protected boolean isFitsSystemWindows() {
        return false;
    }
}

package base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import data.BackgroundTask;
import player.PlayerManager;
import skin.ThemeManager;
import ui.ActivityCallback;
import util.BackgroundRunner;
import util.ScreenUtil;

/**
 * Base of the app's bottom-sheet menus: an optional header ({@link #addHeader}) above the menu
 * rows of {@link MenuDialog}, on the theme's background. The fragment's arguments are handed to
 * {@link #restoreState} before the sheet is built, also when the system re-creates it; data for
 * the header can be loaded off the UI thread ({@link #startLoad}).
 */
public abstract class BaseBottomSheetDialog extends MenuDialog implements ActivityCallback {

    /** The host activity; set when the fragment is attached. */
    protected AppCompatActivity activity;
    private boolean landscape;
    // True once the sheet has been shown (or is re-created), so its position is left as it was.
    private boolean shownBefore;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
        landscape = ScreenUtil.isLandscape(context.getResources().getConfiguration());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shownBefore = savedInstanceState != null;
        if (getArguments() != null) {
            restoreState(getArguments());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        addHeader(inflater, content);
        addMenuItems(inflater, content);
        // Long menus scroll within the sheet, e.g. in landscape.
        NestedScrollView root = new NestedScrollView(inflater.getContext());
        root.addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setBackground(ThemeManager.getInstance().getCurrentTheme().getPlainDrawable());
        ThemeManager.getInstance().applyTheme(root);
        return root;
    }

    /** While its view lives the sheet hears the player (e.g. the song's favourite state). */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PlayerManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        PlayerManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog instanceof BottomSheetDialog) {
            // The sheet's own frame would show white around a translucent theme background.
            View sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (sheet != null) {
                sheet.setBackgroundColor(Color.TRANSPARENT);
            }
            configureBehavior(((BottomSheetDialog) dialog).getBehavior(), landscape, shownBefore);
        }
        shownBefore = true;
    }

    /**
     * Sets how the sheet opens and moves. {@code keepState} is true when the sheet comes back
     * (after another screen or a re-creation), so it should stay where the user left it. By
     * default a sheet opens fully in landscape, where its peek height would show little.
     */
    protected void configureBehavior(BottomSheetBehavior behavior, boolean landscape, boolean keepState) {
        if (!keepState && landscape) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /** Reads the fragment's arguments (what the sheet is about); called before the sheet is built. */
    protected void restoreState(Bundle arguments) {
    }

    /** Adds views above the menu rows to {@code container}, a vertical LinearLayout. */
    protected void addHeader(LayoutInflater inflater, LinearLayout container) {
    }

    /**
     * Runs {@link #loadData} off the UI thread and hands its result to {@link #onDataLoaded} on
     * the UI thread, unless the sheet has gone meanwhile.
     */
    protected void startLoad() {
        BackgroundTask.execute(() -> {
            final Object data = loadData(null);
            BackgroundRunner.getInstance().post(() -> {
                if (isAdded() && getView() != null) {
                    onDataLoaded(null, data);
                }
            });
        });
    }

    /** Runs off the UI thread; {@code key} is null for the sheet's one load. */
    protected Object loadData(Object key) {
        return null;
    }

    /** Runs on the UI thread with what {@link #loadData} returned. */
    protected void onDataLoaded(Object key, Object data) {
    }
}

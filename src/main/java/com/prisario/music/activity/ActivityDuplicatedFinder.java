/*
 * Runs a duplicate-music scan through DuplicateMusicViewModel, shows its progress, then shows the
 * grouped results with select-all and delete controls. initView wires the views, observes the view
 * model's duplicate state and selection LiveData, and starts a scan only if one is not already
 * running, so a re-created activity keeps the scan held by its ViewModelProvider. The state
 * observer switches the ViewFlipper between the progress page (child 0) and the result page (child
 * 1). The selection observer keeps the count text, the select-all state, the row ticks and the
 * delete button in step. While loading, both the back key and the toolbar arrow go through
 * onBackPressed, which offers an exit dialog instead of leaving.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import app.config.DialogStyler;
import app.dialog.ConfirmDialog;
import app.player.view.DuplicateMusicViewModel;
import app.player.view.EmptyViewController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.scan.MusicScanProgressView;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareRatio;

import java.util.ArrayList;
import java.util.Set;

import app.math.MathUtils;

import util.ColorUtil;
import util.ConnectivityUtil;
import util.ScreenUtil;
import util.StatusBarUtil;

import skin.DialogBinder;

import adapters.DuplicateMusicAdapter;

import model.MusicListBuilder;

import dialog.CacheManager;
import dialog.DialogHelper;

import helper.ActivityHelper;

public class ActivityDuplicatedFinder extends BaseActivity {

    /**
     * Takes no extras; everything the screen shows comes from the view model's scan.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityDuplicatedFinder.class);
        context.startActivity(intent);
    }

    /**
     * Obtained from ViewModelProvider(this), so it outlives configuration changes; the adapter is
     * given the same instance so rows and the activity share one selection.
     */
    private DuplicateMusicViewModel viewModel;

    // UI
    private ViewFlipper flipper;
    private RecyclerView recyclerView;
    private TextView percentText, songText, selectText;
    private MusicScanProgressView progressView;
    /**
     * selectLayout and deleteView are hidden when the result is empty, and deleteView is enabled
     * only while the selection is non-empty.
     */
    private View selectLayout, selectAllView, deleteView;

    // Data
    private DuplicateMusicAdapter adapter;
    /**
     * Switches between the RecyclerView and the empty layout depending on whether the adapter has
     * items.
     */
    private EmptyViewController emptyLayout;

    @Override
    public void onBackPressed() {
        // A null state means no scan result has arrived yet, so back behaves normally. While a
        // scan is loading, back never leaves directly. It shows the exit dialog, and a too-quick
        // repeated back press is swallowed.
        DuplicateMusicViewModel.DuplicateState state = viewModel.getDuplicateState().getValue();
        if (state != null && state.loading) {
            // When ConnectivityUtil.isConnected() returns false, the return below still consumes
            // the press, so nothing happens at all.
            if (ConnectivityUtil.isConnected()) {
                showExitDialog( );
            }
            return;
        }
        // Reached when there is no state yet or the scan has finished.
        super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_duplicated_finder;
    }


    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        // Created first because the adapter and the click listeners below all read from it.
        viewModel = new ViewModelProvider(this).get(DuplicateMusicViewModel.class);

        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(v -> onBackPressed());

        // RecyclerView和adapter
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter receives the view model so its rows can read and change the shared
        // selection.
        adapter = new DuplicateMusicAdapter(getLayoutInflater(), viewModel);
        recyclerView.setAdapter(adapter);

        // 空视图
        emptyLayout = new EmptyViewController(recyclerView, root.findViewById(R.id.layout_list_empty));
        emptyLayout.setMessage(getString(R.string.music_empty));

        // 选择视图
        selectLayout = root.findViewById(R.id.duplicated_finder_select_layout);
        selectAllView = root.findViewById(R.id.duplicated_finder_select_all);
        // Changes only the selection; the text, the select-all state and the row ticks are updated
        // by the getSelected observer further down.
        selectAllView.setOnClickListener(v -> viewModel.selectAllButFirst());
        selectText = root.findViewById(R.id.duplicated_finder_select_text);
        deleteView = root.findViewById(R.id.duplicated_finder_delete);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete needs a non-empty selection and no too-quick repeat tap. The selection is
                // copied into a new list before being handed to the dialog.
                Set<Music> selected = viewModel.getSelected().getValue();
                if (selected != null && !selected.isEmpty() && ConnectivityUtil.isConnected()) {
                    // Copying into a new ArrayList gives the dialog its own list, so later
                    // selection changes made through the view model do not alter what the dialog
                    // was asked to delete.
                    ConfirmDialog.newInstance(ConfirmDialog.TYPE_DELETE_MUSICS, new MusicListBuilder().setMusics(new ArrayList<>(selected))).show(getSupportFragmentManager(), null);
                }
            }
        });

        // 加载动画viewFlipper
        flipper = root.findViewById(R.id.duplicated_finder_flipper);
        songText = root.findViewById(R.id.duplicated_finder_text);
        percentText = root.findViewById(R.id.duplicated_finder_percent);
        progressView = root.findViewById(R.id.duplicated_finder_progress);
        // The ratio is applied only when the parent is a SquareFrameLayout; any other parent keeps
        // its own layout.
        if (progressView.getParent() instanceof SquareFrameLayout) {
            // Screens up to 320dp wide keep a 1.0 ratio and screens wider than 600dp use 0.6. In
            // between, the ratio falls from 1.0 to 0.6; the interpolated t is eased as 1-(1-t)^2,
            // so t = 0.5 becomes 0.75 before the final lerp.
            float squareRatio = 1.0F;
            int width = ScreenUtil.getScreenWidthDp(this);
            if (width > 320) {
                if (width > 600) {
                    squareRatio = 0.6F;
                } else {
                    // Worked example at 390dp: t = (390-320)/280 = 0.25, (1-0.25)^2 = 0.5625,
                    // eased t = 0.4375, ratio = 1.0 - 0.4*0.4375 = 0.825.
                    float inverseLerp = MathUtils.inverseLerp(320.0F, 600.0F, width);
                    inverseLerp = (1 - inverseLerp) * (1 - inverseLerp);
                    inverseLerp = 1 - inverseLerp;
                    squareRatio = MathUtils.lerp(1.0F, 0.6F, inverseLerp);
                }
            }
            ((SquareFrameLayout) progressView.getParent()).setSquare(new SquareRatio(squareRatio));
        }

        // 监听状态，更新Views
        viewModel.getDuplicateState().observe(this, state -> {
            // Each emission is handled as a whole: a loading state updates only the progress page,
            // and a finished state updates only the result page.
            if (state.loading) {
                // loading

                // 动画
                if (flipper.getDisplayedChild() != 0) {
                    flipper.setDisplayedChild(0);
                }
                progressView.startScan();

                // 进度
                if (state.progress < state.total) {
                    // progress is treated as a zero-based index, so progress 0 of total 4 shows
                    // 25% and progress 2 of total 3 shows 100%; the int cast truncates, and
                    // progress at or beyond total keeps the previous text.
                    float percent = (state.progress + 1) / (state.total * 1.0F);
                    percentText.setText("" + (int) (percent * 100) + "%");
                }
                // 当前处理的音乐
                if (state.currentMusic != null) {
                    songText.setText(state.currentMusic.getTitle());
                }
            } else {
                // loading  finished

                if (flipper.getDisplayedChild() != 1) {
                    flipper.setDisplayedChild(1);
                }
                progressView.stopScan();
                // The groups are set before the count check because emptiness is judged from
                // adapter.getItemCount(), not from state.groups.
                adapter.setItems(state.groups);

                if (adapter.getItemCount() == 0) {
                    emptyLayout.showEmptyView();
                    selectLayout.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                } else {
                    emptyLayout.showList();
                    selectLayout.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                }
            }
        });

        // 被删除或者选择或取消选择
        viewModel.getSelected().observe(this, set -> {
            // The observer uses the set without a null check, so the view model must emit a
            // non-null set.
            int size = set.size();
            selectText.setText(getString(R.string.duplicated_finder_select_all, size));
            selectAllView.setSelected(viewModel.isAllChecked());
            adapter.refreshSelection();
            // With size 0 the button takes the disabled state that the buttonConfirm theme draws
            // in the background colour.
            deleteView.setEnabled(size > 0);
        });

        // 开始扫描
        if (!viewModel.isScanning()) {
            // The guard stops a re-created activity from restarting a scan that the retained view
            // model is already running.
            viewModel.startScan();
        }
    }

    /**
     * Asks the view model to redo its selection; the new selection reaches the views through the
     * getSelected observer registered in initView.
     */
    public void onDataChanged() {
        viewModel.selectDuplicates();
    }

    @Override
    public boolean applyTheme(DialogBinder skinHelper, Object tag, View view) {
        // Returning true marks a tag as handled here; any unmatched tag falls through to the base
        // implementation at the end.
        if ("MusicScanProgressView".equals(tag)) {
            ((MusicScanProgressView) view).setColor(skinHelper.getThemeColor());
            return true;
        }
        if ("buttonConfirm".equals(tag)) {
            // Disabled (nothing ticked): faint text on a faint fill, seen on light and dark themes.
            ((TextView) view).setTextColor(ColorUtil.createTint(Color.WHITE, skinHelper.getHintColor()));
            // A radius of 1000 is far larger than the button, so its ends render fully round.
            Drawable normalDrawable = ColorUtil.createRoundSelector(skinHelper.getThemeColor(), 0x33FFFFFF, 1000.0F);
            Drawable pressedDrawable = ColorUtil.createRoundDrawable(1000.0F, skinHelper.isLightTheme() ? 0x26000000 : 0x33FFFFFF);
            StateListDrawable drawable = new StateListDrawable();
            // StateListDrawable uses the first state that matches, so pressed must be added before
            // enabled, or a pressed enabled button would show the enabled drawable.
            drawable.addState(ColorUtil.PRESSED_STATE, pressedDrawable);
            drawable.addState(ColorUtil.ENABLED_STATE, normalDrawable);
            drawable.addState(ColorUtil.STATE_DISABLED, ColorUtil.createRoundDrawable(1000.0F, skinHelper.getBackgroundColor()));
            // Sets an initial enabled look before the view applies its own drawable state.
            drawable.setState(ColorUtil.ENABLED_STATE);
            view.setBackground(drawable);
            return true;
        }
        if ("selectAll".equals(tag)) {
            // When accent and theme colours are equal, the checked tint uses the text colour
            // instead of the theme colour; both branches use the same check colour for the other
            // two states.
            if (skinHelper.getAccentColor() == skinHelper.getThemeColor()) {
                final int defaultIconColor = ActivityHelper.getCheckColor(skinHelper.isDark());
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(defaultIconColor, skinHelper.getTextColor(), defaultIconColor));
            } else {
                final int defaultIconColor = ActivityHelper.getCheckColor(skinHelper.isDark());
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(defaultIconColor, skinHelper.getThemeColor(), defaultIconColor));
            }
            return true;
        }
        return super.applyTheme(skinHelper, tag, view);
    }

    @Override
    protected void onDestroy() {
        // The cache is cleared for this activity before the base class tears down.
        CacheManager.clear(this);
        super.onDestroy();
    }

    private void showExitDialog() {
        // Only the positive button gets a listener: it dismisses the dialog and finishes the
        // activity, while the cancel button just closes it and the scan continues.
        DialogHelper.AlertDialogBuilder builder = DialogStyler.buildMaterialDialog(this);
        builder.title = getString(R.string.exit);
        builder.message = getString(R.string.scan_interrupt);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveText = getString(R.string.exit);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        };
        DialogHelper.show(this, builder);
    }


}

/*
 * Shows a vertical list of effect groups whose items come from EffectGroupDataManager. It darkens
 * the toolbar background as the list scrolls and styles tagged views with the current theme color.
 * initView builds the list and then sends the current equalizer effect through onEvent, so the
 * data manager and adapter start in step. Later MusicChangeEvents take the same path. Volume
 * changes reach the data manager through a VolumeManager listener that initView registers and
 * onDestroy removes.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.OffsetLinearLayoutManager;

import util.ColorUtil;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ViewUtil;

import skin.DialogBinder;

import adapter.EffectGroupAdapter;

import effect.EffectGroupDataManager;

import event.MusicChangeEvent;

import volume.VolumeManager;

import equalizer.EqualizerManager;

public class ActivityEffectGroup extends BaseActivity implements VolumeManager.OnVolumeChangedListener {
    private RecyclerView recyclerView;
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Set by resetLayoutManager. updateToolbarAlpha reads its scroll offset, so it must exist
     * before the first scroll callback.
     */
    private RecyclerView.LayoutManager layoutManager;
    private EffectGroupAdapter adapter;
    private EffectGroupDataManager dataManager;
    private Toolbar toolbar;
    private View toolbarParent;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbarParent = view.findViewById(R.id.toolbar_parent);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityEffectGroup.this.onBackPressed();
            }
        });
        recyclerView = view.findViewById(R.id.effect_group_recycle_view);
        // Installs the layout manager before the scroll listener is added, so updateToolbarAlpha
        // never sees a null layoutManager.
        resetLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Recomputes the toolbar tint on every scroll step, in either direction, so
                // scrolling back to the top clears it again.
                updateToolbarAlpha();
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The data manager must exist before the adapter, because the adapter is built around the
        // list that getItems returns.
        dataManager = new EffectGroupDataManager(this, recyclerView);
        adapter = new EffectGroupAdapter(getLayoutInflater(), dataManager.getItems());
        recyclerView.setAdapter(adapter);
        // onEvent ignores MusicChangeEvents while adapter is null, so the current effect is
        // replayed here once the adapter is attached.
        onEvent(new MusicChangeEvent(EqualizerManager.getInstance().getCurrentEffect()));
        // Paired with removeListener in onDestroy. Without that call, VolumeManager would keep
        // calling refreshVolume on a destroyed screen.
        VolumeManager.getInstance().addListener(this);
    }

    /**
     * Fades the toolbar background from transparent to opaque 0xff1f1f1f over the first third of
     * the toolbar parent's height. For example, a height of 300 gives maxHeight 100, so a scroll
     * offset of 40 gives y 0.4 and alpha 102, and an offset of 250 is capped at alpha 255. Before
     * layout, or when the height is below 3, maxHeight is 0 and the background stays fully
     * transparent.
     */
    private void updateToolbarAlpha() {
        int maxHeight = toolbarParent.getHeight() / 3;
        float y = 0;
        if (maxHeight > 0) {
            int offset = layoutManager.computeVerticalScrollOffset(null);
            if (offset > 0) {
                y = offset > maxHeight ? 1.0f : (float) offset / maxHeight;
            }
        }
        toolbarParent.setBackgroundColor(ColorUtils.setAlphaComponent(0xff1f1f1f, (int) (y * 255)));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_effect_group;
    }

    @Override
    public void onVolumeChanged() {
        dataManager.refreshVolume();
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object item, View view) {
        // Each recognised tag styles its view and returns true, and any other tag falls through to
        // the base class. groupBoost joins two rounded, stroked backgrounds, one with translucent
        // white and one with the theme color, through ColorUtil.createSelectorDrawable, and gives
        // the text the same pair of colors.
        if ("groupBoost".equals(item)) {
            int round = DensityUtil.dp2px(this, 50);
            int strokeWidth = DensityUtil.dp2px(this, 1.5f);
            Drawable background = ColorUtil.createSelectorDrawable(
                    ColorUtil.createBackground(round, strokeWidth, 0xb3ffffff, 0x1affffff),
                    ColorUtil.createBackground(round, strokeWidth, binder.getThemeColor(), 0x1affffff),
                    null);
            ViewUtil.setBackground(view, background);
            ((TextView) view).setTextColor(ColorUtil.createColorStateList(0xb3ffffff, binder.getThemeColor()));
            return true;
        } else if ("groupEffectText".equals(item)) {
            ((TextView) view).setTextColor(ColorUtil.createColorStateList(0xb3ffffff, binder.getThemeColor()));
            return true;
        } else if ("groupSeek".equals(item)) {
            SeekBar seekBar = (SeekBar) view;
            seekBar.setThumbColor(binder.getThemeColor());
            seekBar.setProgressDrawable(ColorUtil.createProgressDrawable(0x80ffffff, binder.getThemeColor(), 10));
            return true;
        } else if ("groupSelectBox".equals(item)) {
            ImageViewCompat.setImageTintList((SelectBox) view,
                    ColorUtil.createColorStateList(0xb3ffffff, binder.getThemeColor()));
            return true;
        } else if ("effectStroke".equals(item)) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setStroke(DensityUtil.dp2px(this, 1.5f), binder.getThemeColor());
            gradientDrawable.setCornerRadius(DensityUtil.dp2px(this, 10));
            ViewUtil.setBackground(view, gradientDrawable);
            return true;
        }
        return super.applyTheme(binder, item, view);
    }

    @Override
    public void onThemeChanged(DialogBinder binder) {
        // The binder is ignored and false is always passed, so every theme change leaves the
        // status bar in its non-light mode.
        StatusBarUtil.setLightStatusBar(this, false);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // Events that arrive before initView has built the adapter are dropped rather than
        // failing. initView replays the current effect afterwards.
        if (event instanceof MusicChangeEvent && adapter != null) {
            dataManager.update((MusicChangeEvent) event);
            adapter.refresh();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Changes the column count only when the list uses a GridLayoutManager, giving 5 columns
        // in landscape and 3 otherwise. Removing and re-adding the decoration makes RecyclerView
        // recompute the item offsets for the new width.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
                recyclerView.addItemDecoration(itemDecoration);
            }
            int spanCount = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanCount(spanCount);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityEffectGroup.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, so no volume callback reaches dataManager after
        // destruction.
        VolumeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    /**
     * Does nothing until initView has found the list. Otherwise it drops any item decoration and
     * installs a fresh vertical OffsetLinearLayoutManager, which also replaces the one
     * updateToolbarAlpha reads.
     */
    public void resetLayoutManager() {
        if (recyclerView != null) {
            if (itemDecoration != null)
                recyclerView.removeItemDecoration(itemDecoration);
            layoutManager = new OffsetLinearLayoutManager(this, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }
}

/*
 * Settings screen for a floating lyric line drawn over the status bar. Every control writes
 * straight through LyricConfigManager, while the screen reads current values back from the
 * LyricConfig fetched in initView. initView binds all views and listeners, and most other methods
 * dereference the fields it sets. syncSeekBars pushes stored fractions into the sliders and color
 * list, and onProgressChanged turns user drags back into fractions. Turning the feature on needs
 * the overlay permission: the enable row requests it, onRestart applies a grant, and onResume
 * switches the feature off if the permission is gone.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;
import com.prisario.music.view.SeekBar;

import java.util.ArrayList;
import java.util.List;

import l8.ArrayUtils;
import util.ColorUtil;
import util.ConnectivityUtil;
import util.DensityUtil;
import util.StatusBarUtil;
import util.ViewUtil;

import skin.DialogBinder;
import skin.ThemeManager;

import o5.ColorAdapter;

import r6.LyricConfig;
import r6.LyricConfigManager;

import dialog.CacheManager;
import dialog.BottomSheetHelper;
import dialog.DialogHelper;

import permission.OverlayPermission;

import app.config.DialogStyler;
import app.config.ToolbarUtils;

import recycler.SpaceItemDecoration;

/**
 * 状态栏悬浮歌词
 */
public class ActivityStatusBarLyrics extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Preset swatches in display order. The array is static and shared, and initView overwrites
     * index 0 before building the adapter. syncSeekBars scrolls to a preset's index when the saved
     * color equals one of these values.
     */
    public static final int[] colors = new int[] { 0xff0000ff, 0xff00c535, 0xff026fc4, 0xff3e6bff, 0xff9153ff,
            0xffe9a900, 0xfff33a00, 0xffff1181, 0xffe30000, 0xff000000 };
    private Toolbar toolbar;
    private PreferenceItemView enableItem;
    private PreferenceItemView clickableItem;
    private PreferenceItemView gravityItem;
    private PreferenceItemView contentItem;
    private PreferenceItemView showPausedItem;
    private ScrollView scrollView;
    private SeekBar xSeekBar;
    private SeekBar ySeekBar;
    private SeekBar widthSeekBar;
    private SeekBar fontSizeSeekBar;
    private SeekBar alphaSeekBar;
    private RecyclerView colorList;
    private LinearLayoutManager layoutManager;
    private ColorAdapter adapter;
    private ViewGroup container1;
    private ViewGroup container2;
    private ViewGroup container3;
    /**
     * Config read once in initView. Toggles, tips and syncSeekBars read values from this object
     * after changing them through LyricConfigManager, rather than keeping their own copies.
     */
    private LyricConfig lyricConfig;

    /**
     * Greys out or restores every setting when the feature is switched off or on. The enable row's
     * selection mirrors the flag.
     */
    private void updateEnabledState(boolean enable) {
        enableItem.setSelected(enable);
        for (int i = 0; i < container1.getChildCount(); i++) {
            View view = container1.getChildAt(i);
            // The enable row itself is skipped so it stays clickable, otherwise the feature could
            // never be turned back on.
            if (view != enableItem) {
                ViewUtil.setEnabled(view, enable);
            }
        }
        ViewUtil.setEnabled(container2, enable);
        ViewUtil.setEnabled(container3, enable);
        // Toolbar menu items, including reset, are hidden while the feature is off.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            toolbar.getMenu().getItem(i).setVisible(enable);
        }
        // Theme is reapplied only when enabling, so the items that just became visible get the
        // current theme styling.
        if (enable) {
            ToolbarUtils.applyTheme(toolbar, ThemeManager.getInstance().getCurrentTheme());
        }
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityStatusBarLyrics.class));
    }

    /**
     * Content code 0 means lyric; any other value shows the title tip.
     */
    private void updateContentTips(int content) {
        contentItem.setTips(
                content == 0 ? R.string.sbar_lyric_content_lyric : R.string.sbar_lyric_content_title);
    }

    /**
     * Only an exact Gravity.CENTER shows the center tip; START|CENTER_VERTICAL or any other value
     * shows the left tip.
     */
    private void updateGravityTips(int gravity) {
        gravityItem.setTips(
                gravity == Gravity.CENTER ? R.string.sbar_lyric_gravity_center : R.string.sbar_lyric_gravity_left);
    }

    /**
     * Each stored fraction is multiplied by the bar's max and truncated. For example, with a max
     * of 100 a width of 0.456 becomes progress 45. onProgressChanged only stores values when
     * fromUser is set.
     */
    private void syncSeekBars() {
        xSeekBar.setProgress((int) (lyricConfig.getX() * xSeekBar.getMax()));
        ySeekBar.setProgress((int) (lyricConfig.getY() * ySeekBar.getMax()));
        widthSeekBar.setProgress((int) (lyricConfig.getWidth() * widthSeekBar.getMax()));
        fontSizeSeekBar.setProgress((int) (lyricConfig.getFontSize() * fontSizeSeekBar.getMax()));
        alphaSeekBar.setProgress((int) (lyricConfig.getAlpha() * alphaSeekBar.getMax()));
        adapter.setSelectedColor(lyricConfig.getColor());
        // A negative index means the saved color is not one of the presets, so the list is not
        // scrolled.
        int index = ArrayUtils.indexOf(colors, lyricConfig.getColor());
        if (index >= 0) {
            // Posted so the scroll runs after the horizontal list has been laid out.
            colorList.post(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(index, 0);
                }
            });
        }
    }

    private void showContentDialog() {
        List<CharSequence> list = new ArrayList<>();
        list.add(getString(R.string.sbar_lyric_content_title));
        list.add(getString(R.string.sbar_lyric_content_lyric));
        BottomSheetHelper.BottomSheetBuilder params = DialogStyler.buildMusicListDialog(this);
        params.title = getString(R.string.sbar_lyric_content);
        params.items = list;
        // Rows are title then lyric, the reverse of the stored codes. Content 0 (lyric) checks row
        // 1, and any other value checks row 0.
        params.checkedIndex = lyricConfig.getContent() == 0 ? 1 : 0;
        params.onItemClickListener = (dialog, view, position, id) -> {
            CacheManager.clear();
            // Inverse of the mapping above: row 1 stores 0 (lyric), row 0 stores 1.
            int content = position == 1 ? 0 : 1;
            LyricConfigManager.getInstance().setContent(content);
            updateContentTips(content);
        };
        BottomSheetHelper.show(this, params);
    }

    private void showGravityDialog() {
        List<CharSequence> list = new ArrayList<>();
        list.add(getString(R.string.sbar_lyric_gravity_left));
        list.add(getString(R.string.sbar_lyric_gravity_center));
        BottomSheetHelper.BottomSheetBuilder params = DialogStyler.buildMusicListDialog(this);
        params.title = getString(R.string.sbar_lyric_gravity);
        params.items = list;
        // Row 0 is left and row 1 is center, so only an exact CENTER gravity checks row 1.
        params.checkedIndex = lyricConfig.getGravity() == Gravity.CENTER ? 1 : 0;
        params.onItemClickListener = (dialog, view, position, id) -> {
            CacheManager.clear();
            // Left is stored as START combined with CENTER_VERTICAL, which updateGravityTips still
            // reports as left.
            int gravity = position == 0 ? Gravity.START | Gravity.CENTER_VERTICAL : Gravity.CENTER;
            LyricConfigManager.getInstance().setGravity(gravity);
            updateGravityTips(gravity);
        };
        BottomSheetHelper.show(this, params);
    }

    private void showResetDialog() {
        DialogHelper.AlertDialogBuilder params = DialogStyler.buildMaterialDialog(this);
        params.title = getString(R.string.sbar_lyric_reset);
        params.message = getString(R.string.sbar_lyric_reset_msg);
        params.positiveText = getString(R.string.confirm);
        params.negativeText = getString(R.string.cancel);
        params.positiveListener = (dialog, which) -> {
            CacheManager.clear();
            LyricConfigManager.getInstance().reset();
            // After the reset, the sliders and color selection are reread from lyricConfig.
            syncSeekBars();
        };
        DialogHelper.show(this, params);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setOnMenuItemClickListener(item -> {
            // Reset opens only while ConnectivityUtil reports a connection. Returning false leaves
            // the click unconsumed.
            if (item.getItemId() == R.id.menu_reset && ConnectivityUtil.isConnected()) {
                showResetDialog();
            }
            return false;
        });
        scrollView = findViewById(R.id.setting_scroll_view);
        lyricConfig = LyricConfigManager.getInstance().getConfig();
        container1 = findViewById(R.id.preference_sbar_lyric_container_1);
        container2 = findViewById(R.id.preference_sbar_lyric_container_2);
        container3 = findViewById(R.id.preference_sbar_lyric_container_3);

        enableItem = findViewById(R.id.preference_sbar_lyric_enable);
        clickableItem = findViewById(R.id.preference_sbar_lyric_clickable);
        gravityItem = findViewById(R.id.preference_sbar_lyric_gravity);
        contentItem = findViewById(R.id.preference_sbar_lyric_content);
        showPausedItem = findViewById(R.id.preference_sbar_lyric_show_paused);
        showPausedItem.setSelected(lyricConfig.isShowPaused());
        showPausedItem.setOnClickListener(clickListener -> {
            // The new state is the negation of the stored one, and the row then reads it back from
            // lyricConfig instead of using the computed value.
            LyricConfigManager.getInstance().setShowPaused(!lyricConfig.isShowPaused());
            showPausedItem.setSelected(lyricConfig.isShowPaused());
        });
        clickableItem.setSelected(lyricConfig.isClickable());
        clickableItem.setOnClickListener(v -> {
            LyricConfigManager.getInstance().setClickable(!lyricConfig.isClickable());
            clickableItem.setSelected(lyricConfig.isClickable());
        });

        enableItem.setOnClickListener(v -> {
            // Only turning the feature on needs the overlay permission; turning it off never
            // checks it.
            boolean enable = !lyricConfig.isEnabled();
            if (enable) {
                if (OverlayPermission.hasPermission(this)) {
                    // With permission already held, the screen is unlocked and the flag is stored
                    // at once.
                    updateEnabledState(true);
                    LyricConfigManager.getInstance().setEnabled(true);
                } else {
                    // This request code is the one onRestart checks. Until that check reports a
                    // grant, the feature stays off.
                    OverlayPermission.request(this, getResources().getString(R.string.float_window_permission_tip), 12305);
                }
            } else {
                updateEnabledState(false);
                LyricConfigManager.getInstance().setEnabled(false);
            }
        });
        clickableItem.setOnPreferenceChangedListener((item, isChecked) -> LyricConfigManager.getInstance().setClickable(isChecked));
        updateGravityTips(lyricConfig.getGravity());
        gravityItem.setOnClickListener(v -> {
            // The gravity dialog, like the content dialog below, opens only while ConnectivityUtil
            // reports a connection.
            if (ConnectivityUtil.isConnected()) {
                showGravityDialog();
            }
        });
        updateContentTips(lyricConfig.getContent());
        contentItem.setOnClickListener(v -> {
            if (ConnectivityUtil.isConnected()) {
                showContentDialog();
            }
        });
        xSeekBar = findViewById(R.id.sbar_lyric_x_seek);
        xSeekBar.setOnSeekBarChangeListener(this);
        ySeekBar = findViewById(R.id.sbar_lyric_y_seek);
        ySeekBar.setOnSeekBarChangeListener(this);
        widthSeekBar = findViewById(R.id.sbar_lyric_width_seek);
        widthSeekBar.setOnSeekBarChangeListener(this);
        fontSizeSeekBar = findViewById(R.id.sbar_lyric_font_size_seek);
        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar = findViewById(R.id.sbar_lyric_alpha_seek);
        alphaSeekBar.setOnSeekBarChangeListener(this);
        colorList = findViewById(R.id.sbar_lyric_color_list);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        // the first preset follows the current theme color
        colors[0] = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
        // Created after index 0 was replaced, so the first swatch shows the current theme color.
        adapter = new ColorAdapter(this, colors);
        colorList.setAdapter(adapter);
        colorList.setHasFixedSize(true);
        // 8dp gap between swatches, with no vertical spacing.
        colorList.addItemDecoration(new SpaceItemDecoration(DensityUtil.dp2px(this, 8.0f), 0));
        adapter.setOnItemClickListener((object, view, position) -> {
            // The adapter hands back the clicked swatch's color as an Integer, which is stored and
            // highlighted directly.
            Integer color = (Integer) object;
            LyricConfigManager.getInstance().setColor(color);
            adapter.setSelectedColor(color);
        });
        // The enabled state is applied before the sliders are synced, so a disabled screen opens
        // already greyed out.
        updateEnabledState(lyricConfig.isEnabled());
        syncSeekBars();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_status_bar_lyrics;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Inverse of syncSeekBars. For example, progress 37 on a bar with max 100 stores 0.37.
            // Each slider writes only its own field.
            float value = (float) progress / seekBar.getMax();
            if (seekBar == xSeekBar) {
                LyricConfigManager.getInstance().setX(value);
            } else if (seekBar == ySeekBar) {
                LyricConfigManager.getInstance().setY(value);
            } else if (seekBar == widthSeekBar) {
                LyricConfigManager.getInstance().setWidth(value);
            } else if (seekBar == fontSizeSeekBar) {
                LyricConfigManager.getInstance().setFontSize(value);
            } else if (seekBar == alphaSeekBar) {
                LyricConfigManager.getInstance().setAlpha(value);
            }
        }
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object tag, View view) {
        // Views are styled by their theme tag. Returning true marks the view as handled; seek bars
        // get the theme color as thumb and a track tint chosen by light or dark theme.
        if ("seekBar".equals(tag)) {
            int cornerR = DensityUtil.dp2px(view.getContext(), 3.0f);
            int thumbColor = binder.getThemeColor();
            int progressColor = binder.isLightTheme() ? 0x1A000000 : 0x26FFFFFF;
            ((SeekBar) view).setThumbColor(thumbColor);
            ((SeekBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(progressColor, thumbColor, cornerR));
            return true;
        } else if ("settingContent".equals(tag)) {
            // Light themes get a solid page background; dark themes use a transparent one.
            if (binder.isLightTheme()) {
                view.setBackgroundColor(0xfff5f5f5);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            return true;
        } else if ("settingGroup".equals(tag)) {
            // Group cards get a 6dp rounded background whose fill depends on the theme.
            int color = binder.isLightTheme() ? 0xffffffff : 0x0FFFFFFF;
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(view.getContext(), 6.0f), color));
            return true;
        }
        // Untagged or unknown tags fall back to the base styling.
        return super.applyTheme(binder, tag, view);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The null guard skips this when initView has not yet bound the views. Only the vertical
        // position slider is refreshed from the stored fraction here.
        if (ySeekBar != null) {
            ySeekBar.setProgress((int) (lyricConfig.getY() * ySeekBar.getMax()));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user returns, such as from the permission screen. If the grant for the
        // same request code is confirmed, the feature is enabled and the screen unlocked.
        OverlayPermission.checkResult(this, 12305, granted -> {
            if (granted) {
                updateEnabledState(true);
                LyricConfigManager.getInstance().setEnabled(true);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. A stored enabled flag without the overlay permission
        // is turned off, so the switch never claims an overlay that cannot be drawn.
        if (lyricConfig.isEnabled() && !OverlayPermission.hasPermission(this)) {
            updateEnabledState(false);
            LyricConfigManager.getInstance().setEnabled(false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Keeps the surrounding scroll view from taking over the gesture while a slider thumb is
        // dragged; onStopTrackingTouch releases it again.
        scrollView.requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        scrollView.requestDisallowInterceptTouchEvent(false);
    }
}

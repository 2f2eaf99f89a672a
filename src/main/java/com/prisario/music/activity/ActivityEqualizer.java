/*
 * Binds the equalizer screen's controls to EqualizerManager and VolumeManager: a horizontal preset
 * band list, bass, virtualizer and balance dials, volume and volume-boost sliders, and enable
 * boxes. initView loads the current values into the controls and then subscribes to EventBus. User
 * edits flow back to the managers, with dial changes applied after a 150 ms delay.
 * EqualizerChangeEvents refresh the enable state, the preset label and the bands. Dialog-style
 * actions go to EqualizerController. SelectBoxTouchHandler sees each touch first, and dragging a
 * dial or slider stops the scroll view from stealing the gesture.
 */
package com.prisario.music.activity;

import config.FeatureChecker;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.RotateStepBar;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.SmoothLinearLayoutManager;

import util.ColorUtil;
import util.ConnectivityUtil;
import util.DensityUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ViewUtil;

import skin.DialogBinder;
import skin.ThemeManager;

import adapter.EqualizerPresetAdapter;

import app.config.ActionGuard;
import app.player.view.EffectViewStyler;
import app.player.view.SelectBoxTouchHandler;

import volume.VolumeManager;

import equalizer.EqualizerController;
import equalizer.EqualizerManager;
import equalizer.EqualizerPreset;
import equalizer.EqualizerPreset.EqualizerChangeEvent;
import equalizer.EqualizerPresets;

import task.ThreadUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One instance listens for every dial, box, slider and click on the screen, including the band
 * sliders through presetAdapter.setListener(this). The callbacks tell the sources apart by
 * comparing references.
 */
public class ActivityEqualizer extends BaseActivity implements RotateStepBar.OnRotateChangedListener, SelectBox.OnSelectChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener, VolumeManager.OnVolumeChangedListener {


    private EqualizerController equalizerController;
    private EqualizerPresetAdapter presetAdapter;
    private SmoothLinearLayoutManager presetLayoutManager;


    private TextView presetText;
    private TextView volumeProgressText;
    private TextView reverbText;
    private TextView volumeBoostProgressText;
    private RecyclerView presetRecycler;
    private RotateStepBar bassRotate;
    private RotateStepBar virtualRotate;
    private SelectBox volumeBoostBox;
    private SelectBox balanceBox;
    private SelectBox enableBox;
    private SeekBar volumeBoostSeek;
    private SeekBar volumeSeek;
    private RotateStepBar leftRotate;
    private RotateStepBar rightRotate;
    private SelectBoxTouchHandler touchHelper;
    private ImageView saveButton;
    private NestedScrollView scrollView;

    /**
     * While disallow is true, the outer NestedScrollView does not take over a drag that moves
     * vertically, so a dial or slider keeps the gesture.
     */
    private void setScrollInterceptDisabled(boolean disallow) {
        scrollView.requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public void onRotateTouchChanged(RotateStepBar rotateStepBar, boolean touching) {
        // Blocks vertical scrolling for exactly as long as a dial reports that it is being
        // touched.
        setScrollInterceptDisabled(touching);
    }


    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        equalizerController = new EqualizerController(this);


        scrollView = findViewById(R.id.equalizer_scroll_view);
        ImageView menuEqualizerType = findViewById(R.id.menu_equalizer_type);
        // A too-quick repeat tap does nothing; after the check passes the preset list is
        // reloaded and the screen refreshed from the new presets.
        menuEqualizerType.setOnClickListener(v -> {
            if (ConnectivityUtil.isConnected()) {
                EqualizerController.chooseType(ActivityEqualizer.this,
                        () -> {
                            // After a new equalizer type is chosen, the band count may differ, so
                            // the adapter is rebuilt from the new bands before the views are
                            // refreshed.
                            presetAdapter.setBands(EqualizerPresets.getBands());
                            onEqualizerChanged(new EqualizerChangeEvent(false, false, false, true));
                        });
            }
        });
        // The type menu is still wired up but hidden when the feature is unavailable.
        if (!FeatureChecker.isAvailable(FeatureChecker.FEATURE_EQUALIZER_TYPE)) {
            menuEqualizerType.setVisibility(View.GONE);
        }

        presetText = findViewById(R.id.equalizer_text);
        View textLayout = findViewById(R.id.equalizer_text_layout);
        textLayout.setOnClickListener(this);
        enableBox = findViewById(R.id.equalizer_box);
        enableBox.setOnSelectChangedListener(this);
        presetRecycler = findViewById(R.id.equalizer_recycler);
        presetAdapter = new EqualizerPresetAdapter(getLayoutInflater());
        presetAdapter.setBands(EqualizerPresets.getBands());
        // The band sliders report to onProgressChanged. Any slider that is neither volume slider
        // is treated as a band, and its index is read from the R.id.seek_bar_index tag.
        presetAdapter.setListener(this);
        presetAdapter.setEnabled(EqualizerManager.getInstance().isEnabled());
        presetLayoutManager = new SmoothLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        presetRecycler.setLayoutManager(presetLayoutManager);
        presetRecycler.setAdapter(presetAdapter);
        presetLayoutManager.attachToRecyclerView(presetRecycler);

        bassRotate = findViewById(R.id.equalizer_bass_rotate);
        bassRotate.setOnRotateChangedListener(this);
        virtualRotate = findViewById(R.id.equalizer_virtual_rotate);
        virtualRotate.setOnRotateChangedListener(this);
        volumeProgressText = findViewById(R.id.equalizer_volume_progress_des);
        volumeBoostProgressText = findViewById(R.id.equalizer_volume_boost_progress_des);
        volumeSeek = findViewById(R.id.equalizer_volume_progress);
        volumeSeek.setOnSeekBarChangeListener(this);
        volumeBoostSeek = findViewById(R.id.equalizer_volume_boost_progress);
        volumeBoostSeek.setOnSeekBarChangeListener(this);
        volumeBoostBox = findViewById(R.id.equalizer_volume_boost_box);
        volumeBoostBox.setOnSelectChangedListener(this);
        reverbText = findViewById(R.id.equalizer_reverb);
        View equalizerReverbLayout = findViewById(R.id.equalizer_reverb_layout);
        ViewUtil.setBackground(equalizerReverbLayout, ColorUtil.createPressedDrawable(0xff3e3d3d, 0x1affffff));
        equalizerReverbLayout.setOnClickListener(this);


        balanceBox = findViewById(R.id.equalizer_balance_box);
        balanceBox.setOnSelectChangedListener(this);
        leftRotate = findViewById(R.id.equalizer_left_rotate);
        // Stored values are fractions that are scaled to the dial range and truncated. For
        // example, 0.5 on a dial with max 100 gives progress 50. The listener is attached after
        // the progress is set.
        leftRotate.setProgress((int) (EqualizerManager.getInstance().getLeftBalance() * leftRotate.getMax()));
        leftRotate.setOnRotateChangedListener(this);
        rightRotate = findViewById(R.id.equalizer_right_rotate);
        rightRotate.setProgress((int) (EqualizerManager.getInstance().getRightBalance() * rightRotate.getMax()));
        rightRotate.setOnRotateChangedListener(this);

        initState();

        // For example, volume 0.734 with max 100 truncates to progress 73.
        volumeSeek.setProgress((int) (VolumeManager.getInstance().getVolume() * volumeSeek.getMax()));
        bassRotate.setProgress((int) (EqualizerManager.getInstance().getBass() * bassRotate.getMax()));
        volumeBoostSeek.setProgress((int) (EqualizerManager.getInstance().getVolumeBoost() * volumeBoostSeek.getMax()));
        virtualRotate.setProgress((int) (EqualizerManager.getInstance().getVirtualizer() * virtualRotate.getMax()));


        bassRotate.setOnRotateChangedListener(this);
        virtualRotate.setOnRotateChangedListener(this);


        volumeBoostBox.setSelected(EqualizerManager.getInstance().isVolumeBoostEnabled());
        balanceBox.setSelected(EqualizerManager.getInstance().isBalanceEnabled());
        findViewById(R.id.equalizer_back).setOnClickListener(this);

        // The disabled color is the second tint state for the arrows, save and edit icons, and the
        // third for the save button.
        int color = getResources().getColor(R.color.equalizer_disable_color);


        ImageView equalizerTextArrow = findViewById(R.id.equalizer_text_arrow);
        ImageViewCompat.setImageTintList(equalizerTextArrow, ColorUtil
                .createTint(0xffffffff, color));

        ImageView equalizerArrow = findViewById(R.id.equalizer_arrow);
        ImageViewCompat.setImageTintList(equalizerArrow, ColorUtil
                .createTint(0xffffffff, color));


        saveButton = findViewById(R.id.equalizer_save);
        ImageViewCompat.setImageTintList(saveButton, ColorUtil
                .createColorStateList(0xffffffff, ThemeManager.getInstance().getCurrentTheme().getThemeColor(),
                        color));
        saveButton.setOnClickListener(this);

        ImageView equalizerEdit = findViewById(R.id.equalizer_edit);
        ImageViewCompat.setImageTintList(equalizerEdit, ColorUtil
                .createTint(0xffffffff, color));
        equalizerEdit.setOnClickListener(this);


        // Registers the enable box and the listed views with SelectBoxTouchHandler. Its
        // handleTouch gets the first look at every touch in dispatchTouchEvent.
        touchHelper = new SelectBoxTouchHandler(this);
        touchHelper.setSelectBox(enableBox);
        touchHelper.addViews(textLayout, presetRecycler, bassRotate, virtualRotate, equalizerEdit, saveButton, equalizerReverbLayout);

        VolumeManager.getInstance().addListener(this);

        // The guard check runs only on a fresh start, not when the activity is recreated with
        // saved state.
        if (savedInstanceState == null) {
            ActionGuard.check(this, false);
        }
        // A synthetic change event pushes the current enable state and preset into the views, so
        // they match the manager before any real event arrives.
        onEqualizerChanged(new EqualizerChangeEvent(true, true, false, true));
        setReverbText(EqualizerManager.getInstance().getReverbIndex());
        updateSeekHeight(getResources().getConfiguration());

        // Subscribes only after every view exists, because onEqualizerChanged touches them
        // directly.
        EventBus.getDefault().register(this);
    }


    /**
     * In landscape the seek area gets the screen height minus the status bar and 56 dp. For
     * example, 1080 px minus 63 px minus 147 px (56 dp at density 2.625) gives 870 px. In portrait
     * it uses the fixed equalizer_seek_height dimension.
     */
    private void updateSeekHeight(Configuration configuration) {
        View seekParent = findViewById(R.id.equalizer_seek_parent);
        ViewGroup.LayoutParams parent = seekParent.getLayoutParams();
        if (parent != null) {
            parent.height = ScreenUtil.isLandscape(configuration) ? (ScreenUtil.getScreenHeight(this)
                    - ScreenUtil.getStatusBarHeight(this)
                    - DensityUtil.dp2px(this, 56))
                    : getResources().getDimensionPixelOffset(R.dimen.equalizer_seek_height);
            seekParent.setLayoutParams(parent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_equalizer;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are written back, so programmatic setProgress calls never feed
        // values into the managers. The percent labels update in both cases. For example, progress
        // 37 of max 50 shows 74%.
        if (fromUser) {
            float value = progress / (float) seekBar.getMax();
            if (seekBar == volumeSeek) {
                VolumeManager.getInstance().setVolume(value);
            } else if (seekBar == volumeBoostSeek) {
                EqualizerManager.getInstance().setVolumeBoost(value, true);
            } else {
                int index = (Integer) seekBar.getTag(R.id.seek_bar_index);
                // Band sliders change the current preset directly, after EqualizerPresets.toLevel
                // converts the fraction into a band level.
                EqualizerManager.getInstance().getCurrentPreset().setBandValue(index, EqualizerPresets.toLevel(value));
            }
        }
        int percent = Math.round(progress / (float) seekBar.getMax() * 100);
        if (seekBar == volumeSeek) {
            volumeProgressText.setText(percent + "%");
        } else if (seekBar == volumeBoostSeek) {
            volumeBoostProgressText.setText(percent + "%");
        }
    }

    @Override
    public void onVolumeChanged() {
        // Skips the update while the slider is pressed, so an outside volume change does not move
        // the thumb under the user's finger.
        if (!volumeSeek.isPressed()) {
            volumeSeek.setProgress((int) (VolumeManager.getInstance().getVolume() * volumeSeek.getMax()));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the handler consumes a touch, the activity's views never receive it.
        return touchHelper.handleTouch(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object tag, View view) {
        // Every tag is handed to EffectViewStyler, and the base class is never consulted.
        return EffectViewStyler.applyStyle(binder, tag, view);
    }

    @Override
    public void onClick(View v) {
        // Every action except back passes the tap debounce; a too-quick repeat tap is ignored
        // without feedback.
        switch (v.getId()) {
            case R.id.equalizer_back:
                onBackPressed();
                break;
            case R.id.equalizer_text_layout:
                if (ConnectivityUtil.isConnected()) {
                    equalizerController.onPresetSelect();
                }
                break;
            case R.id.equalizer_save:
                if (ConnectivityUtil.isConnected()) {
                    equalizerController.onSave();
                }
                break;
            case R.id.equalizer_edit:
                if (ConnectivityUtil.isConnected()) {
                    equalizerController.onEdit();
                }
                break;
            case R.id.equalizer_reverb_layout:
                if (ConnectivityUtil.isConnected()) {
                    equalizerController.onReverb();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSeekHeight(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single help item, and onOptionsItemSelected treats any selected item as help.
        menu.add(R.string.help);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus and VolumeManager before the base teardown, mirroring the
        // registrations in initView.
        EventBus.getDefault().unregister(this);
        VolumeManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEqualizerChanged(EqualizerChangeEvent event) {
        EqualizerPreset preset = EqualizerManager.getInstance().getCurrentPreset();
        if (event.isEnabledChanged()) {
            boolean enable = EqualizerManager.getInstance().isEnabled();
            presetAdapter.setEnabled(enable);
            enableBox.setSelected(enable);
            setSectionsVisible(enable);
        }
        if (event.isPresetChanged()) {
            presetText.setText(preset.getLabel().getText(this));
            saveButton.setSelected(preset.getLabel().isCustom());
        }
        if (event.isValueChanged() && presetAdapter != null) {
            presetAdapter.refreshBands();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (ConnectivityUtil.isConnected()) {
            equalizerController.onHelp();
        }
        return true;
    }


    @Override
    public void onRotateChanged(RotateStepBar rotateStepBar, int progress) {
        // All four dials share one task key. The value applied is progress divided by max, so 30
        // of 60 gives 0.5. The balance setters take no second argument, unlike the bass and
        // virtualizer setters.
        ThreadUtil.runDelayed("onRotateChange-x", new Runnable() {
            @Override
            public void run() {
                float value = progress / (float) rotateStepBar.getMax();
                if (rotateStepBar == bassRotate) {
                    EqualizerManager.getInstance().setBass(value, true);
                } else if (rotateStepBar == virtualRotate) {
                    EqualizerManager.getInstance().setVirtualizer(value, true);
                } else if (rotateStepBar == leftRotate) {
                    EqualizerManager.getInstance().setLeftBalance(value);
                } else if (rotateStepBar == rightRotate) {
                    EqualizerManager.getInstance().setRightBalance(value);
                }
            }
        }, 150);
    }

    /**
     * Hides the edit, seek, bass and reverb sections while the equalizer is disabled.
     */
    private void setSectionsVisible(boolean visible) {
        ViewUtil.setVisible(findViewById(R.id.equalizer_edit_parent), visible);
        ViewUtil.setVisible(findViewById(R.id.equalizer_seek_parent), visible);
        ViewUtil.setVisible(findViewById(R.id.equalizer_bass_parent), visible);
        ViewUtil.setVisible(findViewById(R.id.equalizer_reverb_layout), visible);
    }

    /**
     * Disables the volume boost slider and the balance dials to match their boxes before the
     * saved states are selected: selecting a box only reports a change.
     */
    private void initState() {
        setVolumeBoostEnabled(volumeBoostBox.isSelected());
        setLeftRightEnabled(balanceBox.isSelected());
    }

    private void setVolumeBoostEnabled(boolean enabled) {
        volumeBoostSeek.setEnabled(enabled);
    }

    /**
     * The left and right labels are enabled together with their dials.
     */
    private void setLeftRightEnabled(boolean enabled) {
        leftRotate.setEnabled(enabled);
        rightRotate.setEnabled(enabled);
        findViewById(R.id.equalizer_left_text).setEnabled(enabled);
        findViewById(R.id.equalizer_right_text).setEnabled(enabled);
    }

    @Override
    public void onSelectChanged(SelectBox selectBox, boolean byUser, boolean select) {
        // The enable box only writes to the manager on user changes. The views then follow through
        // the resulting EqualizerChangeEvent rather than being updated here.
        if (enableBox == selectBox) {
            if (byUser) {
                EqualizerManager.getInstance().setEnabled(select, true);
            }
        } else if (volumeBoostBox == selectBox) {
            setVolumeBoostEnabled(select);
            if (byUser) {
                EqualizerManager.getInstance().setVolumeBoostEnabled(select, true);
            }
        } else if (balanceBox == selectBox) {
            setLeftRightEnabled(select);
            if (byUser) {
                EqualizerManager.getInstance().setBalanceEnabled(select, true);
            }
        }
    }

    public void setReverbText(int index) {
        // The index must fall within the equalizer_free_verb array, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        String[] items = getResources().getStringArray(R.array.equalizer_free_verb);
        reverbText.setText(items[index]);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releases both the preset list and the scroll view when a drag on any slider ends,
        // undoing onStartTrackingTouch.
        presetRecycler.requestDisallowInterceptTouchEvent(false);
        setScrollInterceptDisabled(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While any slider is dragged, neither the preset list nor the scroll view may intercept.
        // Without this, a band slider inside the horizontal list would lose its drag to scrolling.
        presetRecycler.requestDisallowInterceptTouchEvent(true);
        setScrollInterceptDisabled(true);
    }


}

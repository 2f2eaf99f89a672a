/*
 * Lets the user build a picture theme from an image and tune its tint color, dark mask and blur
 * while a live preview of the main tabs and bottom controls shows the result. One
 * PictureColorTheme holds all the editing state: the seek bars, the color picker and the restore
 * button change it, and applyTheme pushes it to this screen, to both preview fragments and to
 * other listeners through a ThemeEvent. Each change of picture or blur level reloads both bitmaps
 * through a TaskExecutor running an ImageEditTask, which calls loadData and hands the pair to
 * onDataLoaded on the UI thread. Saving persists the theme in the background, registers it as a
 * custom picture and makes it the current theme.
 */
package com.prisario.music.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.util.Pair;

import audio.mp3.free.music.player.R;

import app.config.MusicPreferences;
import app.fragment.BottomControlFragment;
import app.fragment.MainTabsFragment;
import app.theme.BitmapUtils;
import app.theme.ThemePreferenceFactory;

import com.prisario.crop.Crop;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.ColorSelectView;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.ScaleRelativeLayout;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.index.RecyclerLocationView;

import event.ThemeEvent;

import ui.ActivityCallback;
import app.base.BaseFragment;

import java.io.File;
import java.util.List;

import storage.PathUtils;

import util.ColorUtil;
import util.DensityUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;

import skin.DialogBinder;
import skin.ThemeManager;

import task.TaskExecutor;

import data.BackgroundTask;

import player.MusicSetHelper;
import player.PlayerManager;

public class ActivityImageEdit extends BaseActivity implements ColorSelectView.OnColorChangedListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private CustomFloatingActionButton floatButton;
    private RecyclerLocationView locationView;
    private ColorSelectView colorSelectView;
    private SeekBar alphaSeekBar;
    private SeekBar blurSeekBar;
    /**
     * The theme being edited. Every handler on this screen reads and writes this one object, and
     * it is what gets saved.
     */
    private PictureColorTheme theme;
    private ScaleRelativeLayout scaleLayout;
    /**
     * Created on the first load and reused for later ones. finish and onDestroy cancel it and set
     * it to null, so a result still in flight is dropped by ImageEditTask's isCancelled check.
     */
    private TaskExecutor task;

    @Override
    protected boolean initData(Bundle bundle) {
        // The same defaults are written again by the restore button in onClick, so change both
        // places together. The path comes from the intent; without a pic_path extra, imagePath
        // stays unset.
        this.theme = new PictureColorTheme();
        this.theme.setMaxSize(10);
        this.theme.setMaskColor(0x33000000);
        this.theme.setSourceColor(0xFF0ECFFF);
        this.theme.setThemeColor(0xFF0ECFFF);
        loadPicFromIntent(getIntent());
        return super.initData(bundle);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        Log.d("TAG", "initView: " + theme.getImagePath());

        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        this.floatButton = findViewById(R.id.main_float_button);
        // The preview fragments are only for display, so the floating button and location index
        // are switched off and the scale layout takes the touches.
        this.floatButton.setShowEnabled(false);
        this.locationView = findViewById(R.id.recyclerview_location);
        this.locationView.setAllowShown(false);
        this.scaleLayout = rootView.findViewById(R.id.scale_relative_layout);
        this.scaleLayout.setInterceptTouchEvent(true);

        // The real main-tabs and bottom-control fragments are hosted here as the live preview of
        // the theme.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, MainTabsFragment.newInstance(), MainTabsFragment.class.getSimpleName())
                .replace(R.id.main_bottom_control_container, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                .commitAllowingStateLoss();

        this.colorSelectView = rootView.findViewById(R.id.image_edit_color);
        this.colorSelectView.setShowWhiteColor(false);
        this.alphaSeekBar = rootView.findViewById(R.id.image_edit_alpha);
        this.blurSeekBar = rootView.findViewById(R.id.image_edit_blur);
        this.alphaSeekBar.setMax(255);
        // Maps the mask alpha onto the 0..255 bar. The divide and multiply cancel out, so the
        // default mask 0x33000000 gives progress 0x33 (51).
        this.alphaSeekBar.setProgress((int) (((float) Color.alpha(this.theme.getMaskColor()) / (float) this.alphaSeekBar.getMax()) * this.alphaSeekBar.getMax()));
        this.blurSeekBar.setMax(50);
        // The blur bar runs 0..50 and starts at the theme's max size. The default 10 gives
        // (10/50)*50 = 10.
        this.blurSeekBar.setProgress((int) (((float) this.theme.getMaxSize() / (float) this.blurSeekBar.getMax()) * this.blurSeekBar.getMax()));
        View.OnClickListener onClickListener = this;
        rootView.findViewById(R.id.image_edit_change_picture).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.crop_image_close).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.crop_image_crop).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.crop_image_save).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.crop_image_restore).setOnClickListener(onClickListener);
        this.colorSelectView.setOnColorChangedListener(this);
        this.alphaSeekBar.setOnSeekBarChangeListener(this);
        this.blurSeekBar.setOnSeekBarChangeListener(this);
        this.startLoading();
    }

    @Override
    protected int getLayoutId() {
        return isLandscape ? R.layout.activity_image_eidt_land : R.layout.activity_image_eidt;
    }

    @Override
    public boolean applyTheme(DialogBinder colorTheme, Object tag, View view) {
        // Views tagged "seekBar" get a progress drawable with the white 0x1AFFFFFF color plus the
        // theme color at an 8 dp size, and the theme color on the thumb. The method returns true
        // even when the view is not a SeekBar, so the base class never handles that tag.
        if ("seekBar".equals(tag)) {
            if (view instanceof SeekBar) {
                Drawable drawable = ColorUtil.createProgressDrawable(0x1AFFFFFF, colorTheme.getThemeColor(), DensityUtil.dp2px(
                        this, 8));
                ((SeekBar) view).setProgressDrawable(drawable);
                ((SeekBar) view).setThumbColor(colorTheme.getThemeColor());
                ((SeekBar) view).setThumbOverlayColor(colorTheme.getThemeColor());
            }
            return true;
        }
        if ("colorSelectView".equals(tag)) {
            ((ColorSelectView) view).setColor(colorTheme.getThemeColor());
            return true;
        }
        return super.applyTheme(colorTheme, tag, view);
    }

    @Override
    public void applyTheme(final DialogBinder colorTheme) {
        ThemeManager.getInstance().applyTheme(this.rootView, colorTheme, this);
        // Besides updating this screen, a ThemeEvent is posted so the preview's song rows take
        // the edited theme too.
        PlayerManager.getInstance().postEvent(new ThemeEvent(this.theme));
        // The fragment lookup and their theming are posted to the root view, so they run after the
        // messages already queued rather than inside this call. Both fragments get the edited
        // theme, not the colorTheme argument.
        this.rootView.post(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragment = (BaseFragment) ActivityImageEdit.this.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                if (fragment != null) {
                    fragment.applyTheme(theme);
                }
                fragment = (BaseFragment) ActivityImageEdit.this.getSupportFragmentManager().findFragmentById(R.id.main_bottom_control_container);
                if (fragment != null) {
                    fragment.applyTheme(theme);
                }
            }
        });
    }

    @Override
    public void updateFloatButton() {
        if (this.rootView != null) {
            // Each preview fragment gets the floating button and location view in turn. A missing
            // fragment detaches them instead. The control fragment runs second, so its dispatch or
            // detach sets the final state.
            this.rootView.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment musicFragment = (BaseFragment) ActivityImageEdit.this.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
                    if (musicFragment != null) {
                        musicFragment.dispatchLocation(ActivityImageEdit.this.floatButton, ActivityImageEdit.this.locationView);
                    } else {
                        ActivityImageEdit.this.floatButton.attach(null, null);
                        ActivityImageEdit.this.locationView.setAllowShown(false);
                    }
                    BaseFragment controlFragment = (BaseFragment) ActivityImageEdit.this.getSupportFragmentManager().findFragmentById(R.id.main_bottom_control_container);
                    if (controlFragment != null) {
                        controlFragment.dispatchLocation(ActivityImageEdit.this.floatButton, ActivityImageEdit.this.locationView);
                    } else {
                        ActivityImageEdit.this.floatButton.attach(null, null);
                        ActivityImageEdit.this.locationView.setAllowShown(false);
                    }
                }
            });
        }
    }

    private void loadPicFromIntent(Intent intent) {
        String path = null;
        if (intent != null) {
            path = intent.getStringExtra("pic_path");
        }
        if (path != null) {
            this.theme.setImagePath(path);
        }
    }

    private void saveTheme() {
        // The screen is left first, and the slow persist runs on a background task using the
        // Application context captured here. The theme is applied on the UI thread only after it
        // has been stored and added as a custom picture.
        onBackPressed();
        Application application = getApplication();
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                theme.persist(application);
                ((ThemePreferenceFactory) ThemeManager.getInstance().getThemeFactory()).addCustomPicture(theme);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ThemeManager.getInstance().setTheme(theme);
                        // The long-press tip is shown only once. The flag is set before the toast,
                        // 106 dp (160 - 54) above the bottom edge.
                        if (!MusicPreferences.getInstance().isFirstShowAddCustomThemeTip()) {
                            MusicPreferences.getInstance().setFirstShowAddCustomThemeTip(true);
                            Toast toast = Toast.makeText(getApplicationContext(), R.string.long_press_delete_picture, Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.BOTTOM, 0, DensityUtil.dp2px(getApplicationContext(),
                                    160 - 54));
                            toast.show();
                        }
                        // Only the first ActivityTheme found among the registered callbacks is
                        // refreshed, so it can list the new picture.
                        for (ActivityCallback activityCallback : (List<ActivityCallback>) PlayerManager.getInstance().getActivityCallbacks()) {
                            if (activityCallback instanceof ActivityTheme) {
                                activityCallback.refresh();
                                break;
                            }
                        }
                    }
                });
            }
        });
    }

    private void setPicture(String path) {
        theme.setImagePath(path);
        startLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches pickImage in onClick. A null data intent falls through and does
        // nothing, and a URI that cannot be turned into a path shows a toast and keeps the current
        // picture.
        if (requestCode == 1) {
            if (data != null) {
                String pathFromUri = PathUtils.getPathFromUri(this.getApplicationContext(), data.getData());
                if (pathFromUri == null) {
                    ToastUtil.show(this.getApplicationContext(), R.string.skin_result_null);
                    return;
                } else {
                    setPicture(pathFromUri);
                    return;
                }
            }
        } else if (requestCode == 2) {
            // Request code 2 matches the crop started in onClick. A cancelled crop or a missing
            // output path leaves the picture unchanged.
            if (resultCode == RESULT_OK && data != null) {
                Uri output = Crop.getOutput(data);
                String path = null;
                if (output != null) {
                    path = output.getPath();
                }
                if (path != null) {
                    setPicture(path);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.image_edit_change_picture == v.getId()) {
            MusicSetHelper.pickImage(this, 1);
        } else if (R.id.crop_image_close == v.getId()) {
            finish();
        } else if (R.id.crop_image_save == v.getId()) {
            saveTheme();
        } else if (R.id.crop_image_crop == v.getId()) {
            // The crop frame has the screen's height:width ratio, with width and height each
            // capped at the screen width. On a 1080x2340 screen that is a 2340:1080 ratio within
            // 1080x1080 px. The result is written to the cache file and comes back through
            // onActivityResult code 2.
            int screenHeight = ScreenUtil.getScreenHeight(this);
            int screenWidth = ScreenUtil.getScreenWidth(this);
            Crop.Options cropOptions = new Crop.Options();
            cropOptions.setMaxBitmapSize(screenWidth);
            Crop.of(Uri.fromFile(new File(this.theme.getImagePath())), Uri.fromFile(PathUtils.getCacheFile()))
                    .withAspectRatio(screenHeight, screenWidth)
                    .withMaxResultSize(screenWidth, screenWidth)
                    .withOptions(cropOptions)
                    .start(this, 2);
        } else if (R.id.crop_image_restore == v.getId()) {
            this.theme.setSourceColor(0xFF0ECFFF);
            this.theme.setThemeColor(0xFF0ECFFF);
            this.theme.setMaxSize(10);
            this.theme.setMaskColor(0x33000000);
            // After the defaults are reset, the bars and picker are set by hand. setProgress here
            // is not from the user, so onProgressChanged ignores it and a single reload follows.
            this.alphaSeekBar.setProgress((int) (((float) Color.alpha(this.theme.getMaskColor()) / (float) this.alphaSeekBar.getMax()) * this.alphaSeekBar.getMax()));
            this.blurSeekBar.setProgress((int) (((float) this.theme.getMaxSize() / (float) this.blurSeekBar.getMax()) * this.blurSeekBar.getMax()));
            this.colorSelectView.setColor(this.theme.getThemeColor());
            this.startLoading();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Acts only when fromUser is true. A mask change just re-applies the theme, while a blur change
        // reloads the bitmaps because the blur is baked into them.
        if (fromUser) {
            if (seekBar == this.alphaSeekBar) {
                // Only the alpha is used, and the mask color is always black. Progress 128 gives
                // 0x80000000.
                this.theme.setMaskColor(Color.argb(progress, 0, 0, 0));
                applyTheme(this.theme);
            } else if (seekBar == this.blurSeekBar) {
                this.theme.setMaxSize(progress);
                this.startLoading();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onColorChanged(int color) {
        // The source and theme colors are set together. Only a re-theme follows, because color is
        // not baked into the bitmaps.
        this.theme.setSourceColor(color);
        this.theme.setThemeColor(color);
        applyTheme(this.theme);
    }

    @Override
    protected void startLoading(Object input) {
        if (this.task == null) {
            this.task = new TaskExecutor();
        }
        this.task.execute(new ImageEditTask(this, 0, input));
    }

    @Override
    protected void onDataLoaded(Object input, Object result) {
        Pair<Bitmap, Bitmap> pair = (Pair<Bitmap, Bitmap>) result;
        // A null result keeps the earlier bitmaps but still re-applies the theme.
        if (pair != null) {
            this.theme.setBitmap(pair.first);
            this.theme.setBlurredBitmap(pair.second);
        }
        this.applyTheme(this.theme);
    }

    @Override
    protected Pair<Bitmap, Bitmap> loadData(Object input) {
        // first is the picture blurred by the user's blur level, stored as the theme bitmap.
        // second is a fixed blur of 80, stored as the blurred bitmap. Both are read from the
        // current image path.
        Bitmap blurImage = BitmapUtils.loadBlurredBitmap(this.theme.getImagePath(), this.theme.getMaxSize());
        return new Pair<>(blurImage, BitmapUtils.loadBlurredBitmap(this.theme.getImagePath(), 80));
    }

    @Override
    protected void onOrientationChanged(boolean isChanged) {
        super.onOrientationChanged(isChanged);
        // The layout depends on orientation (see getLayoutId), so the views are rebuilt with an
        // empty bundle.
        reloadViews(new Bundle());
    }

    @Override
    public void finish() {
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
        super.finish();
    }

    public PictureColorTheme getEditingTheme() {
        return theme;
    }

    @Override
    protected void onDestroy() {
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
        super.onDestroy();
    }
}

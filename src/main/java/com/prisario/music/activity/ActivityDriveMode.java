/*
 * A driving screen for the player that shows the current song through DriveModeController, the
 * elapsed and total time, a seek bar, and large buttons for play/pause, previous, next, play mode,
 * favorite and queue, with optional forward/backward seek. initData applies the activity theme and
 * keeps the screen on. initView wires the views and then seeds them from PlayerManager's current
 * song, play state, mode and progress. After that, the overridden callbacks onMusicChanged,
 * onPlayStateChanged, onPlayModeChanged and updateProgress keep the screen current. The user
 * drives the player through onClick and the seek bar listener. updateProgress leaves the bar alone
 * while the user is holding it.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import app.event.PlaylistEvent;

import task.TaskHelper;

import util.ActivityThemeUtil;
import util.DurationFormatter;
import util.ColorUtil;
import util.DensityUtil;
import util.MusicHelper;
import util.ViewUtil;

import app.player.view.DriveModeController;

import app.config.MusicPreferences;
import app.config.MusicSetLabelHelper;
import app.config.ViewPulseAnimator;

import player.MusicSetHelper;
import player.PlayerManager;

import mode.PlayMode;
import app.mode.PlayModeHelper;

import skin.DialogBinder;

public class ActivityDriveMode extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * If the drive-warning preference is on, the reminder screen opens instead of this one.
     */
    public static void start(Context context) {
        if (MusicPreferences.getInstance().isDriveWarning()) {
            AndroidUtil.start(context, ActivityDriveRemind.class);
        } else {
            AndroidUtil.start(context, ActivityDriveMode.class);
        }
    }

    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar progressBar;
    private ImageView playPauseView;
    private ImageView modeView;
    private ImageView favoriteView;

    private DriveModeController musicInfoController;

    /**
     * The last song shown. After the first onMusicChanged it is never null, because a null song is
     * replaced by the empty placeholder. The favorite button toggles this song.
     */
    private Music currentMusic;

    @Override
    public void onMusicChanged(Music changed) {
        // With an empty queue the screen shows the placeholder song.
        final Music music = changed != null ? changed : Music.createEmpty();
        // The bar and the elapsed time reset to zero only when the song really changes. A repeat
        // call for the same song, such as a favorite change, keeps the position.
        boolean isSameMusic = MusicHelper.isEqual(currentMusic, music);
        currentMusic = music;

        favoriteView.setSelected(music.isFavorite());
        if (!isSameMusic) {
            progressBar.setProgress(0);
            currentTimeView.setText(DurationFormatter.format(0L));
        }
        totalTimeView.setText(DurationFormatter.format(music.getDuration()));
        progressBar.setMax(music.getDuration());
        // Seeking is disabled whenever the song's id is NO_ID.
        progressBar.setEnabled(music.getId() != Music.NO_ID);
        runTask(new TaskHelper.NamedTask("updateMusic") {
            @Override
            public void run() {
                musicInfoController.setCurrentMusic(music);
            }
        }, true);
    }

    /**
     * Sizes are given in dp and converted with DensityUtil. If the view has no layout params yet,
     * only the padding is applied.
     */
    private void applyPortraitButtonSize(View view, int sizeDp, int paddingLeftDp, int paddingTopDp,
                                         int paddingRightDp, int paddingBottomDp) {
        Context context = view.getContext();
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            int size = DensityUtil.dp2px(context, sizeDp);
            params.width = size;
            params.height = size;
            view.setLayoutParams(params);
        }
        view.setPadding(
                DensityUtil.dp2px(context, paddingLeftDp),
                DensityUtil.dp2px(context, paddingTopDp),
                DensityUtil.dp2px(context, paddingRightDp),
                DensityUtil.dp2px(context, paddingBottomDp));
    }

    /**
     * Takes values already in pixels, as read from the landscape dimension resources.
     */
    private void applyLandscapeButtonSize(View view, int sizePx, int paddingLeft, int paddingTop,
                                          int paddingRight, int paddingBottom) {
        android.view.ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            params.width = sizePx;
            params.height = sizePx;
            view.setLayoutParams(params);
        }
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        playPauseView = view.findViewById(R.id.drive_mode_play_pause);
        modeView = view.findViewById(R.id.drive_mode);
        favoriteView = view.findViewById(R.id.drive_mode_favorite);
        favoriteView.setImageDrawable(ColorUtil.createSelectorDrawable(this, new int[]{R.drawable.vector_drive_favorite, R.drawable.vector_drive_favorite_select}));

        progressBar = view.findViewById(R.id.drive_mode_progress);
        progressBar.setOnSeekBarChangeListener(this);
        currentTimeView = view.findViewById(R.id.drive_mode_curr_time);
        totalTimeView = view.findViewById(R.id.drive_mode_total_time);
        view.findViewById(R.id.drive_mode_close).setOnClickListener(this);
        view.findViewById(R.id.drive_mode_queue).setOnClickListener(this);

        View buttonLast = view.findViewById(R.id.drive_mode_previous);
        buttonLast.setOnClickListener(this);
        View buttonNext = view.findViewById(R.id.drive_mode_next);
        buttonNext.setOnClickListener(this);

        musicInfoController = new DriveModeController(view.findViewById(R.id.music_info_pager));
        // This preference, false by default, decides whether the forward/backward buttons are
        // shown or hidden with enlarged main buttons.
        boolean showForwardBackward = MusicPreferences.getInstance().getBoolean("show_forward_backward", false);
        if (showForwardBackward) {
            ImageView buttonForward = view.findViewById(R.id.drive_mode_forward);
            buttonForward.setImageResource(MusicSetHelper.getForwardIcon());
            buttonForward.setOnClickListener(this);
            ImageView buttonBack = view.findViewById(R.id.drive_mode_backward);
            buttonBack.setImageResource(MusicSetHelper.getBackwardIcon());
            buttonBack.setOnClickListener(this);
        } else {
            view.findViewById(R.id.drive_mode_forward).setVisibility(View.GONE);
            view.findViewById(R.id.drive_mode_backward).setVisibility(View.GONE);

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // The previous and next buttons are 88 dp with 24 dp padding on each side, leaving
                // a 40 dp icon area (88 − 2 × 24). Play/pause fills its full 88 dp.
                applyPortraitButtonSize(buttonLast, 88, 24, 24, 24, 24);
                applyPortraitButtonSize(playPauseView, 88, 0, 0, 0, 0);
                applyPortraitButtonSize(buttonNext, 88, 24, 24, 24, 24);
            } else {
                // In landscape, the size and padding come from dimension resources instead of
                // fixed dp values.
                int buttonSize = getResources().getDimensionPixelSize(R.dimen.dirve_buttom_landspace_size);
                int padding = getResources().getDimensionPixelSize(R.dimen.drive_buttom_landspace_padding);
                applyLandscapeButtonSize(buttonLast, buttonSize, padding, padding, padding, padding);
                applyLandscapeButtonSize(playPauseView, buttonSize, 0, 0, 0, 0);
                applyLandscapeButtonSize(buttonNext, buttonSize, padding, padding, padding, padding);
            }

            // These tags send the buttons to the previousView/nextView branch of applyTheme,
            // which gives them a tinted background. Without forward and backward hidden, the tags
            // are not set.
            buttonLast.setTag("previousView");
            buttonNext.setTag("nextView");
        }

        playPauseView.setOnClickListener(this);
        modeView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);

        // After reloading the song list, the views are seeded with the player's present song, play
        // state, mode and progress.
        refresh();
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
        onPlayStateChanged(PlayerManager.getInstance().isPlaying());
        onPlayModeChanged();
        this.updateProgress(PlayerManager.getInstance().getProgress());
    }

    @Override
    public void refresh() {
        super.refresh();
        // Reloads the controller's song list through a named task.
        runTask(new TaskHelper.NamedTask("updateMusicList") {
            @Override
            public void run() {
                musicInfoController.reloadMusics();
            }
        }, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drive_mode;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Theme and keep-screen-on are applied before the base initData runs.
        ActivityThemeUtil.applyTheme(this);
        MusicSetLabelHelper.setKeepScreenOn(this, true);
        return super.initData(savedInstanceState);
    }

    @Override
    public void updateProgress(int progress) {
        currentTimeView.setText(DurationFormatter.format(progress));
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user changes seek the player. The programmatic setProgress calls in this class do
        // not trigger a seek.
        if (fromUser) {
            PlayerManager.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the bar and label snap to the player's actual position.
        updateProgress(PlayerManager.getInstance().getProgress());
    }

    @Override
    public void onPlayModeChanged() {
        // The icon and the controller both follow the player's current mode.
        PlayMode mode = PlayerManager.getInstance().getPlayMode();
        modeView.setImageResource(PlayModeHelper.getIconRes(mode));
        musicInfoController.onPlayModeChanged(PlayerManager.getInstance().getPlayMode());
    }

    @Override
    public boolean applyTheme(DialogBinder dialogBinder, Object tag, View view) {
        if ("seekBar".equals(tag)) {
            SeekBar bar = (SeekBar) view;
            bar.setThumbColor(dialogBinder.getAccentColor());
            // The track uses a faint black on dark themes and half-transparent white on light
            // themes. The fill and thumb use the accent color.
            bar.setProgressDrawable(ColorUtil.createProgressDrawable(dialogBinder.isDark() ? 0x26000000 : 0x80FFFFFF, dialogBinder.getAccentColor(), 20));
            return true;
        } else if ("playPauseButton".equals(tag)) {
            // When pressed, the tint drops to alpha 204 out of 255, about 80 percent.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createPressedColorList(dialogBinder.getTextColor(), ColorUtils.setAlphaComponent(dialogBinder.getTextColor(), 204)));
            return true;
        } else if ("favorite".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(dialogBinder.getTextColor(), 0xFFFF5A5A));
            ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, dialogBinder.getRippleColor()));
            return true;
        } else if ("controlButton".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(dialogBinder.getTextColor()));
            ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, dialogBinder.getRippleColor()));
            return true;
        } else if ("previousView".equals(tag) || "nextView".equals(tag)) {
            ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(dialogBinder.getTextColor()));
            // Unlike the other control buttons, which get a transparent fill, previous and next
            // get a faint fill of alpha 0x1A (26 of 255, about 10 percent), black on dark themes
            // and white on light themes.
            ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(dialogBinder.isDark() ? 0x1A000000 : 0x1AFFFFFF, dialogBinder.getRippleColor()));
            return true;
        } else {
            return super.applyTheme(dialogBinder, tag, view);
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlay) {
        playPauseView.setSelected(isPlay);
    }

    @Override
    public void onEvent(Object obj) {
        super.onEvent(obj);

        // Any playlist change reloads the song list shown by the controller.
        if (obj instanceof PlaylistEvent) {
            refresh();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.drive_mode_close:
                onBackPressed();
                break;
            case R.id.drive_mode_play_pause:
                PlayerManager.getInstance().playPause();
                break;
            case R.id.drive_mode_previous:
                PlayerManager.getInstance().previous();
                break;
            case R.id.drive_mode_next:
                PlayerManager.getInstance().next();
                break;
            case R.id.drive_mode_queue:
                ActivityPlayQueue.start(this);
                break;
            case R.id.drive_mode_favorite:
                // The pulse plays only when toggleFavorite returns true for the song currently
                // shown.
                if (PlayerManager.getInstance().toggleFavorite(currentMusic)) {
                    ViewPulseAnimator.getInstance().pulse(view);
                }
                break;
            case R.id.drive_mode:
                // Moves to the next play mode in PlayModeHelper's order.
                PlayerManager.getInstance().setPlayMode(PlayModeHelper.getNextMode());
                break;
            case R.id.drive_mode_forward:
                // Forward and backward seek by offsets from MusicSetHelper. These buttons only
                // have listeners when the preference shows them.
                PlayerManager.getInstance().seekBy(MusicSetHelper.getForwardOffset(), false);
                break;
            case R.id.drive_mode_backward:
                PlayerManager.getInstance().seekBy(MusicSetHelper.getBackwardOffset(), false);
                break;
        }
    }
}

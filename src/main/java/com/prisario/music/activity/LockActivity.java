/*
 * Shows the music player on the lock screen and keeps it in step with PlayerManager, which it both
 * reads from and sends commands to. initView finds the views, wires the buttons, seek bar, drag
 * layout and lyric flipper to this activity, then pulls the current play state, progress, play
 * mode and song so the screen is correct before any callback arrives. After that, the callback
 * methods (onPlayStateChanged, updateProgress, onPlayModeChanged, onMusicChanged, updateTime)
 * repaint only the views they concern. User actions go to PlayerManager, and sliding the drag
 * layout to its end closes the activity.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import audio.mp3.free.music.player.R;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lock.DragDismissLayout;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import app.mode.PlayModeHelper;

import app.config.MusicPreferences;
import app.config.ViewPulseAnimator;
import app.dialog.LockScreenQueueDialog;
import app.popup.LockQuitPopup;

import image.AlbumArtLoader;

import lrc.LyricLockController;

import skin.SkinImageLoader;

import util.ApplicationProvider;
import util.DurationFormatter;
import util.ColorUtil;
import util.ConnectivityUtil;

import skin.DialogBinder;
import skin.ThemeManager;

import player.PlayerManager;

public class LockActivity extends BaseLockActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private DragDismissLayout dragLayout;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar progressBar;
    private ImageView skinImage;
    private ImageView albumImage;
    private LyricView lyricView;
    private TextView titleView;
    private TextView artistView;
    private ImageView favouriteButton;
    private ImageView playPauseButton;
    private ImageView modeButton;
    private TextView timeView;
    private TextView dateView;
    private ViewFlipper viewFlipper;
    private LyricView fullLyricView;

    /**
     * Starts the activity as a new task kept out of the recents list, since the caller may not be
     * an activity. If the given context fails to start it, the same intent is tried once more from
     * the application context, and only when that context is non-null.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Context cxt = ApplicationProvider.getInstance().getApplication();
            if (cxt != null) {
                cxt.startActivity(intent);
            }
        }
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        viewFlipper = findViewById(R.id.lock_play_view_flipper);
        viewFlipper.setOnClickListener(this);
        currentTimeView = root.findViewById(R.id.lock_curr_time);
        totalTimeView = root.findViewById(R.id.lock_total_time);
        progressBar = root.findViewById(R.id.lock_progress);
        progressBar.setOnSeekBarChangeListener(this);
        skinImage = root.findViewById(R.id.lock_play_skin);
        albumImage = root.findViewById(R.id.lock_play_album);
        dragLayout = findViewById(R.id.pull);
        // When the drag layout reports a finished slide, the dragged view is hidden first and the
        // activity is then ended through AndroidUtil.end.
        dragLayout.setOnSlideCompleteListener(new DragDismissLayout.OnSlideCompleteListener() {

            @Override
            public void onSlideComplete(View view) {
                view.setVisibility(View.GONE);
                AndroidUtil.end(LockActivity.this);
            }
        });

        timeView = findViewById(R.id.lock_time);
        dateView = findViewById(R.id.lock_date);
        lyricView = findViewById(R.id.lock_play_lrc);
        titleView = findViewById(R.id.lock_play_title);
        playPauseButton = findViewById(R.id.control_play_pause);
        artistView = findViewById(R.id.lock_play_artist);
        modeButton = findViewById(R.id.control_mode);
        favouriteButton = findViewById(R.id.lock_play_favourite);
        playPauseButton.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);

        fullLyricView = findViewById(R.id.lock_play_lrc_full);
        fullLyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
        fullLyricView.setOnClickListener(this);
        // The full-screen lyric view gets the text size saved in preferences, and its controller
        // is stored in the inherited lyricController field.
        this.lyricController = new LyricLockController(this, fullLyricView);

        root.findViewById(R.id.control_previous).setOnClickListener(this);
        root.findViewById(R.id.control_next).setOnClickListener(this);
        root.findViewById(R.id.lock_more).setOnClickListener(this);
        root.findViewById(R.id.lock_play_queue).setOnClickListener(this);

        // Fills the screen from the player's current state, because later callbacks only report
        // changes. onMusicChanged runs last and sets the seek bar's enabled state, maximum and
        // labels for the current song.
        onPlayStateChanged(PlayerManager.getInstance().isPlaying());
        updateProgress(PlayerManager.getInstance().getProgress());
        onPlayModeChanged();
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_previous:
                PlayerManager.getInstance().previous();
                break;
            case R.id.control_play_pause:
                PlayerManager.getInstance().playPause();
                break;
            case R.id.control_next:
                PlayerManager.getInstance().next();
                break;
            case R.id.control_mode: // 播放模式
                PlayerManager.getInstance().setPlayMode(PlayModeHelper.getNextMode());
                break;
            case R.id.lock_play_queue: // 播放队列
                // The queue dialog opens once; a too-quick repeat tap does nothing.
                if (ConnectivityUtil.isConnected()) {
                    // The queue dialog is shown only while ConnectivityUtil reports a connection;
                    // otherwise the tap has no effect.
                    LockScreenQueueDialog.newInstance().show(getSupportFragmentManager(), null);
                }
                break;
            case R.id.lock_more:
                new LockQuitPopup(this).show(v);
                break;
            case R.id.lock_play_favourite:
                // The pulse animation plays only when toggleFavorite returns true.
                if (PlayerManager.getInstance().toggleFavorite(PlayerManager.getInstance().getCurrentMusic())) {
                    ViewPulseAnimator.getInstance().pulse(v);
                }
                break;
            case R.id.lock_play_lrc_full:
            case R.id.lock_play_view_flipper:
                // Both the flipper and the full lyric view switch between the flipper's first two
                // children: (0 + 1) % 2 = 1 and (1 + 1) % 2 = 0.
                int index = viewFlipper.getDisplayedChild();
                viewFlipper.setDisplayedChild((index + 1) % 2);
                break;
        }
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onPlayModeChanged() {
        // The null check lets this run safely before initView has assigned the button.
        if (modeButton != null) {
            modeButton.setImageResource(PlayModeHelper.getIconRes(PlayerManager.getInstance().getPlayMode()));
        }
    }

    /**
     * Called with the playback position in the same units as the seek bar's maximum, which
     * onMusicChanged sets from the song's duration.
     */
    @Override
    public void updateProgress(int progress) {
        if (lyricView != null) {
            lyricView.setCurrentTime(progress);
        }
        fullLyricView.setCurrentTime(progress);

        // While the user holds the seek bar, playback ticks leave its thumb where the finger put
        // it, but the time label and lyrics keep following playback.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
        currentTimeView.setText(DurationFormatter.format(progress));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags trigger a seek. The setProgress calls from updateProgress arrive with
        // fromUser false, so playback updates never feed back into seeks.
        if (fromUser) {
            PlayerManager.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While the seek bar is dragged, the drag layout may not take over the touch, so a
        // sideways drag on the bar is not read as a dismiss slide. onStopTrackingTouch gives the
        // touch back.
        setInterceptDisallowed(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setInterceptDisallowed(false);
    }

    public void setInterceptDisallowed(boolean disallowIntercepted) {
        if (dragLayout != null) {
            dragLayout.setDisallowInterceptTouchEvent(disallowIntercepted);
        }
    }

    @Override
    public void onMusicChanged(Music m) {
        // With an empty queue the screen shows the placeholder song.
        m = m != null ? m : Music.createEmpty();
        // The superclass receives the placeholder as well, never null. The early return covers
        // calls made before initView has bound the views.
        super.onMusicChanged(m);
        if (titleView == null) return;
        // A placeholder or otherwise invalid song disables seeking. The bar's maximum and the
        // total-time label both come from the same duration.
        progressBar.setEnabled(m.isValid());
        totalTimeView.setText(DurationFormatter.format(m.getDuration()));
        progressBar.setMax(m.getDuration());
        titleView.setText(m.getTitle());
        artistView.setText(m.getArtist());
        if (favouriteButton != null) {
            favouriteButton.setSelected(m.isFavorite());
        }
        bindLyricView(lyricView, m, true);
        bindLyricView(fullLyricView, m, false);

        AlbumArtLoader.load(albumImage, m);
        // A "lock_background" value of 1, which is also the default when unset, shows the song's
        // album art behind the screen. Any other value shows the current theme's background
        // drawable.
        if (MusicPreferences.getInstance().getInt("lock_background", 1) == 1) {
            AlbumArtLoader.loadBackground(skinImage, m);
        } else {
            SkinImageLoader.loadSkin(skinImage,
                    ThemeManager.getInstance().getCurrentTheme().getBackgroundDrawable());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    public void onThemeChanged(DialogBinder templateInfo) {
        super.onThemeChanged(templateInfo);
    }

    @Override
    public boolean applyTheme(DialogBinder templateInfo, Object tag, View view) {
        // Returning true marks the tagged view as themed here; any other tag goes to the
        // superclass. The progress bar and the lyric highlight both take the theme colour.
        if ("progressBar".equals(tag)) {
            ((SeekBar) view).setProgressDrawable(ColorUtil.createProgressDrawable(0x80FFFFFF, templateInfo.getThemeColor(), 1000));
            return true;
        } else if ("lyricView".equals(tag)) {
            ((LyricView) view).setCurrentTextColor(templateInfo.getThemeColor());
            return true;
        }
        return super.applyTheme(templateInfo, tag, view);
    }

    @Override
    protected int getTimeFormatMode() {
        // The clock format for the lock screen comes from the user's preferences; updateTime then
        // receives the date and time strings already formatted.
        return MusicPreferences.getInstance().getLockTimeFormat();
    }

    @Override
    public void updateTime(String date, String time) {
        dateView.setText(date);
        timeView.setText(time);
    }
}

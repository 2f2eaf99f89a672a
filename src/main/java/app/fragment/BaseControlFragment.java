/*
 * Drives a playback control bar from PlayerManager. It shows the current track, its progress and
 * the play state, and routes button clicks back to the player. initView finds and wires the views,
 * lets the subclass bind its own, then syncs the play state, runs refresh, and applies the current
 * track. onMusicChanged keeps currentMusic, which decides both whether the user can seek and what
 * updateProgress shows. applyTheme maps named theme attributes to text, icon, seek-bar and
 * background colors.
 */
package app.fragment;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.panel.SlidingBannerLayout;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import app.base.BaseFragment;

import player.PlayerManager;

import skin.DialogBinder;
import theme.ThemeColors;
import skin.ThemeManager;

import util.ColorUtil;
import util.DurationFormatter;
import util.ViewUtil;

/**
 * Control bar shared by its subclasses, which supply bindViews and onMusicUpdated. The layout must
 * contain every main_control_* id looked up in initView, because each view is cast and
 * used without a null check.
 */
public abstract class BaseControlFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    protected SeekBar progressBar;
    /**
     * The last non-null track passed to onMusicChanged. A null track leaves it, and the whole
     * display, unchanged.
     */
    protected Music currentMusic;
    protected ImageView albumImage, leftButton, rightButton, playPauseButton, previousButton, nextButton;
    protected TextView titleView, artistView, currentTimeView, totalTimeView;

    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            // The bar's maximum is the track duration, so progress values use the same units as
            // the duration.
            this.progressBar.setMax(music.getDuration());
            this.totalTimeView.setText(DurationFormatter.format(music.getDuration()));
            // For a track that is not valid, the bar is disabled and reset to 0.
            if (!music.isValid()) {
                this.progressBar.setEnabled(false);
                this.progressBar.setProgress(0);
            } else {
                this.progressBar.setEnabled(true);
            }
            // The left button's selected state shows whether the track is a favorite.
            this.leftButton.setSelected(music.isFavorite());
            this.titleView.setText(music.getTitle());
            this.artistView.setText(music.getArtist());
            this.currentMusic = music;
            // Runs after currentMusic is set, so subclasses see the new track.
            onMusicUpdated(music);
        }
    }

    protected abstract void onMusicUpdated(Music music);

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, and only for a track with a real id. updateProgress calls
        // setProgress in code, which does not pass this check, so the two do not feed each other.
        if (fromUser && this.currentMusic != null && this.currentMusic.getId() != Music.NO_ID) {
            PlayerManager.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2;
    }

    @Override
    public void initView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        SeekBar mainProgressBar = (SeekBar) view.findViewById(R.id.main_control_progress);
        this.progressBar = mainProgressBar;
        mainProgressBar.setOnSeekBarChangeListener(this);
        this.albumImage = (ImageView) view.findViewById(R.id.main_control_album);
        this.leftButton = (ImageView) view.findViewById(R.id.main_control_left);
        this.rightButton = (ImageView) view.findViewById(R.id.main_control_right);
        this.playPauseButton = (ImageView) view.findViewById(R.id.main_control_play_pause);
        this.titleView = (TextView) view.findViewById(R.id.main_control_title);
        this.artistView = (TextView) view.findViewById(R.id.main_control_artist);
        this.currentTimeView = (TextView) view.findViewById(R.id.main_control_curr_time);
        this.totalTimeView = (TextView) view.findViewById(R.id.main_control_total_time);
        this.previousButton = (ImageView) view.findViewById(R.id.main_control_previous);
        this.nextButton = (ImageView) view.findViewById(R.id.main_control_next);
        this.playPauseButton.setOnClickListener(this);
        this.previousButton.setOnClickListener(this);
        this.nextButton.setOnClickListener(this);
        view.findViewById(R.id.main_control_back).setOnClickListener(this);
        this.albumImage.setOnClickListener(this);
        this.titleView.setOnClickListener(this);
        this.artistView.setOnClickListener(this);
        // Consume touches so they do not reach the views below the control bar
        view.setOnTouchListener((touchedView, motionEvent) -> true);
        bindViews();
        onPlayStateChanged(PlayerManager.getInstance().isPlaying());
        refresh();
        onMusicChanged(PlayerManager.getInstance().getCurrentMusic());
    }

    /**
     * Called once from initView, after the shared views are found.
     */
    protected abstract void bindViews();

    // Walks up the view hierarchy and closes the first enclosing panel
    protected void collapsePanel() {
        // Starts at rootView and climbs parents until it finds a sliding panel or banner to close;
        // if neither is found, nothing happens.
        View view = rootView;
        while (view != null) {
            if (view instanceof SlidingUpPanelLayout) {
                ((SlidingUpPanelLayout) view).collapsePanel();
                return;
            } else if (view instanceof SlidingBannerLayout) {
                ((SlidingBannerLayout) view).hide();
                return;
            } else {
                ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        }
    }

    protected int getBottomBackgroundColor(DialogBinder binder) {
        // Subclasses can override this to change the bottom background color.
        return 855638016;
    }

    protected boolean isDarkTheme(DialogBinder binder) {
        // Subclasses can override this to force a dark or light style.
        return binder.isDark();
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object attr, View view) {
        if ("itemTextColor".equals(attr)) {
            int textColor = ThemeColors.textColor(isDarkTheme(binder));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textColor);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(textColor));
                if (view.isClickable()) {
                    ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, ThemeColors.rippleColor(isDarkTheme(binder))));
                }
            }
            return true;
        } else if ("itemTextExtraColor".equals(attr)) {
            int textExtraColor = ThemeColors.textExtraColor(isDarkTheme(binder));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(textExtraColor);
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(textExtraColor));
                if (view.isClickable()) {
                    ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, ThemeColors.rippleColor(isDarkTheme(binder))));
                }
            }
            return true;
        } else if ("bottomRootLayout".equals(attr)) {
            view.setBackgroundColor(getBottomBackgroundColor(binder));
            return true;
        } else if ("seekBar".equals(attr)) {
            if (view instanceof SeekBar) {
                // The track and thumb colors depend on whether the theme is dark, while the
                // progress color is always the theme accent.
                int trackColor = isDarkTheme(binder) ? 436207616 : 872415231;
                int accentColor = isDarkTheme(binder) ? binder.getAccentColor() : -1;
                SeekBar progressBar = (SeekBar) view;
                progressBar.setProgressDrawable(ColorUtil.createProgressDrawable(trackColor, binder.getAccentColor(), 4));
                progressBar.setThumbColor(accentColor);
            }
            return true;
        } else if (!"favoriteIcon".equals(attr)) {
            return super.applyTheme(binder, attr, view);
        } else {
            int iconColor = ThemeColors.textColor(isDarkTheme(binder));
            // The favorite icon is cast to ImageView without a type check.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(iconColor, -42406));
            if (view.isClickable()) {
                ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, ThemeColors.rippleColor(isDarkTheme(binder))));
            }
            return true;
        }
    }

    @Override
    public void onThemeChanged(DialogBinder binder) {
        // Applies the theme to the whole root view, with this fragment passed as the handler.
        ThemeManager.getInstance().applyTheme(rootView, binder, this);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        this.playPauseButton.setSelected(isPlaying);
    }

    /**
     * Any view without its own branch here opens MusicPlayActivity; that covers the album image,
     * the title and the artist.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.main_control_play_pause) {
            PlayerManager.getInstance().playPause();
        } else if (id == R.id.main_control_previous) {
            PlayerManager.getInstance().previous();
        } else if (id == R.id.main_control_next) {
            PlayerManager.getInstance().next();
        } else if (id == R.id.main_control_back) {
            collapsePanel();
        } else {
            AndroidUtil.start(this.activity, MusicPlayActivity.class);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the progress on resume, using the current value from PlayerManager.
        updateProgress(PlayerManager.getInstance().getProgress());
    }

    @Override
    public void updateProgress(int progress) {
        // With no track, or an invalid one, the bar and the time are reset to 0 out of 100.
        if (this.currentMusic == null || !this.currentMusic.isValid()) {
            this.progressBar.setProgress(0);
            this.progressBar.setMax(100);
            this.currentTimeView.setText(DurationFormatter.format(0L));
            return;
        }
        // The bar is not moved while the user is pressing it, so a drag is not overwritten; the
        // time text still updates.
        if (!this.progressBar.isPressed()) {
            this.progressBar.setProgress(progress);
        }
        this.currentTimeView.setText(DurationFormatter.format(progress));
    }
}

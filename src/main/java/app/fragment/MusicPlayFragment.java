/*
 * Drives the now-playing screen: a swipeable pager of album-art and lyric pages mirrors the
 * player's queue, while toolbar and control buttons forward taps to the PlayerManager singleton,
 * to dialogs and to other activities. Player callbacks (onMusicChanged, onDataChanged,
 * onPlayStateChanged, updateProgress, onPlayModeChanged) and bus events arriving through onEvent
 * push state back into the views, and pager selection and seek-bar drags push user choices to the
 * player. The playList field is the shared model: onDataChanged rebuilds it from the queue, the
 * adapter pages over it, and holders are rebound whenever the song, queue or lyric offset changes.
 * A two-state panel (cover pages versus the full lyric view) is tracked in lyricPanelState and
 * saved across recreation; together with the playing, resumed and auto-scroll flags it decides
 * whether lyrics scroll.
 */
package app.fragment;

import mode.PlayMode;
import app.mode.PlayModeHelper;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityAlbumSave;
import com.prisario.music.activity.ActivityEffectGroup;
import com.prisario.music.activity.ActivityEqualizer;
import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareHelper;
import com.prisario.music.view.viewpager.HolderPagerAdapter;
import com.prisario.music.view.viewpager.ViewPager;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseFragment;
import app.event.LyricStyleEvent;
import d6.MusicDurationEvent;
import app.event.PlaylistEvent;
import event.MusicChangeEvent;
import image.AlbumArtLoader;
import k6.AlbumImageHelper;
import loader.LyricLoader;
import l6.LyricOffsetEvent;
import lrc.LyricSourceProvider;
import l7.RepeatTouchListener;

import util.ScreenUtil;
import util.DurationFormatter;
import util.DensityUtil;
import util.ToastUtil;
import util.StatusBarUtil;
import util.ColorUtil;
import util.ConnectivityUtil;
import util.MusicHelper;
import util.ApplicationProvider;

import skin.ThemeManager;

import app.dialog.LrcSearchDialog;
import app.dialog.LyricSettingDialog;
import app.dialog.MusicBottomSheetDialog;
import app.dialog.TempoDialog;

import q7.PlayPageTransformer;

import app.lyric.DoubleClickListener;

import data.BackgroundTask;
import data.MusicManager;

import app.config.ViewPulseAnimator;
import app.config.PageTransformerHelper;
import app.config.MusicPreferences;

import player.MusicSetHelper;
import player.PlayerManager;
import y6.TempoManager;

import equalizer.EqualizerManager;

public class MusicPlayFragment extends BaseFragment
        implements View.OnClickListener, ViewPager.OnPageChangeListener, SeekBar.OnSeekBarChangeListener {

    private ViewPager pager;
    private ViewFlipper musicFlipper;
    private AppCompatImageView modeButton, playPauseButton, favoriteButton;
    private LyricView lyricView;
    private ViewFlipper lyricFlipper;
    private TextView titleText, artistText, currentTimeText, totalTimeText;
    private ImageView tempoButton, soundEffectButton, lrcSearchButton, lyricSettingButton;
    /**
     * Backing list for the pager; after onDataChanged it is never empty, because an empty queue is
     * replaced by a single placeholder song.
     */
    private final ArrayList<Music> playList = new ArrayList<>();
    private PlayMode playMode;
    private SeekBar progressBar;
    private PlayPagerAdapter pagerAdapter;
    private PlayPageTransformer pageTransformer;
    private Music currentMusic;
    /**
     * lyricSyncFlag is set by the lyric text listener and passed to the lyric settings dialog; the
     * other three flags, together with resumed, must all be true for updateAutoScroll to enable
     * scrolling.
     */
    private boolean lyricSyncFlag, lyricShown, playing, autoScroll;
    /**
     * Path of the song last shown, so a song whose id matches but whose path differs still resets
     * the lyric status flipper in onMusicChanged.
     */
    private String lastMusicPath;
    private boolean resumed;
    /**
     * Shuffle flag seen last, so onPlayModeChanged rebuilds the page list only when shuffle
     * actually flips.
     */
    private boolean lastShuffleState;
    /**
     * 0 while the cover pager is displayed, 1 while the full lyric view is; saved as "displayLrc"
     * and restored in initView.
     */
    private int lyricPanelState;
    /**
     * Sizes each page's album frame as an exact square derived from the smaller of the two offered
     * measurements.
     */
    private SquareHelper.SizeProvider squareSizeProvider = new SquareHelper.SizeProvider() {
        @Override
        public int[] measure(int widthSize, int heightSize) {
            if (ScreenUtil.isLandscape(ApplicationProvider.getInstance().getApplication())) {
                // Landscape uses 86.6% of the smaller side, e.g. 1000 by 800 gives (int)(800 *
                // 0.866) = 692 for both width and height.
                int mSize = (int) (Math.min(widthSize, heightSize) * 0.866f);
                int squareSpec = View.MeasureSpec.makeMeasureSpec(mSize, View.MeasureSpec.EXACTLY);
                return new int[]{squareSpec, squareSpec};
            }
            // Portrait screens narrower than 580 dp get 80% of the smaller side; wider ones get
            // 90%.
            boolean narrow = DensityUtil.px2dp(activity,
                    ScreenUtil.getScreenWidth(activity)) < 580;
            int ratio = narrow ? 8 : 9;
            // The cast applies only to Math.min, so the rest is integer arithmetic: a 1080 px side
            // gives 1080 * 8 / 10 = 864 on a narrow screen and 972 on a wide one.
            int mSize = (int) Math.min(widthSize, heightSize) * ratio / 10;
            int squareSpec = View.MeasureSpec.makeMeasureSpec(mSize, View.MeasureSpec.EXACTLY);
            return new int[]{squareSpec, squareSpec};
        }
    };


    public static MusicPlayFragment newInstance() {
        return new MusicPlayFragment();
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Cleared on each view creation so no path from an earlier view takes part in the path
        // comparison in onMusicChanged.
        lastMusicPath = null;
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        toolbar.findViewById(R.id.menu_list_menu).setOnClickListener(this);
        titleText = toolbar.findViewById(R.id.music_play_name);
        titleText.setOnClickListener(this);
        artistText = toolbar.findViewById(R.id.music_play_artist);
        artistText.setOnClickListener(this);
        setHasOptionsMenu(true);
        musicFlipper = rootView.findViewById(R.id.music_play_flipper);
        lyricFlipper = rootView.findViewById(R.id.lyric_flipper);
        lyricFlipper.setOnClickListener(this);
        lyricFlipper.findViewById(R.id.lyric_error_icon).setOnClickListener(this);
        lyricFlipper.findViewById(R.id.lyric_error_text).setOnClickListener(this);

        pager = rootView.findViewById(R.id.music_play_pager);
        lyricView = rootView.findViewById(R.id.music_play_lrc);
        // A single tap reaches the activity only when lyrics are loaded; a double tap returns to
        // the cover pager, using the same steps as tapping the lyric flipper.
        lyricView.setOnClickListener(new DoubleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                if (lyricView.hasLyric()) {
                    ((MusicPlayActivity) activity).onLyricClicked();

                }
            }

            @Override
            protected void onDoubleClick(View v) {
                musicFlipper.setDisplayedChild(0);
                setLyricShown(false);
                lyricPanelState = 0;
                setLyricPanelMode(false);
            }
        });
        // Each time the lyric text changes, the result of the timestamp check is kept for the
        // lyric settings dialog.
        lyricView.setOnLyricTextChangeListener(lyric ->
                lyricSyncFlag = LyricSettingDialog.syncTimestampError((BaseActivity) activity, lyric));
        modeButton = rootView.findViewById(R.id.music_play_mode);
        // The initial mode icon comes from the player's current mode; later changes redraw it in
        // onPlayModeChanged.
        playMode = PlayerManager.getInstance().getPlayMode();
        modeButton.setImageDrawable(VectorDrawableCompat.create(getResources(),
                PlayModeHelper.getIconRes(playMode), ((BaseActivity) activity).getTheme()));
        rootView.findViewById(R.id.music_play_favorite).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_more).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_mode).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_pause).setOnClickListener(this);
        rootView.findViewById(R.id.music_play_equalizer).setOnClickListener(this);
        // Previous and next each get a RepeatTouchListener built with 500L, a seek action and a
        // track-change action; the optional forward and backward buttons below receive only the
        // seek action.
        rootView.findViewById(R.id.music_play_previous).setOnTouchListener(new RepeatTouchListener(500L,
                view -> PlayerManager.getInstance().seekBy(MusicSetHelper.getBackwardOffset(), false),
                view -> PlayerManager.getInstance().previous()));
        rootView.findViewById(R.id.music_play_next).setOnTouchListener(new RepeatTouchListener(500L,
                view -> PlayerManager.getInstance().seekBy(MusicSetHelper.getForwardOffset(), false),
                view -> PlayerManager.getInstance().next()));
        // The extra forward/backward buttons are shown only when the "show_forward_backward"
        // preference is true (default false); otherwise both are removed from layout.
        if (MusicPreferences.getInstance().getBoolean("show_forward_backward", false)) {
            ImageView iv_forward = rootView.findViewById(R.id.control_forward);
            iv_forward.setImageResource(MusicSetHelper.getForwardIcon());
            iv_forward.setOnTouchListener(new RepeatTouchListener(500L,
                    view -> PlayerManager.getInstance().seekBy(MusicSetHelper.getForwardOffset(), false)));
            ImageView iv_backward = rootView.findViewById(R.id.control_backward);
            iv_backward.setImageResource(MusicSetHelper.getBackwardIcon());
            iv_backward.setOnTouchListener(new RepeatTouchListener(500L,
                    view -> PlayerManager.getInstance().seekBy(MusicSetHelper.getBackwardOffset(), false)));
        } else {
            rootView.findViewById(R.id.control_forward).setVisibility(View.GONE);
            rootView.findViewById(R.id.control_backward).setVisibility(View.GONE);
        }

        tempoButton = rootView.findViewById(R.id.music_play_tempo);
        soundEffectButton = rootView.findViewById(R.id.music_play_sound_effect);
        lrcSearchButton = rootView.findViewById(R.id.music_play_lrc_search);
        lyricSettingButton = rootView.findViewById(R.id.music_lyric_setting);
        tempoButton.setVisibility(View.VISIBLE);
        tempoButton.setOnClickListener(this);
        // Tint used when the tempo button is selected comes from the current theme colour.
        ColorStateList tintList = ColorUtil.createColorStateList(-1,
                ThemeManager.getInstance().getCurrentTheme().getThemeColor());
        ImageViewCompat.setImageTintList(tempoButton, tintList);
        // Applies the tempo state current at creation, so the button's selected state is right
        // before any tempo event arrives.
        onEvent(TempoManager.getTempoEvent());
        lyricSettingButton.setOnClickListener(this);
        lrcSearchButton.setOnClickListener(this);
        soundEffectButton.setOnClickListener(this);
        playPauseButton = rootView.findViewById(R.id.music_play_pause);
        favoriteButton = rootView.findViewById(R.id.music_play_favorite);
        currentTimeText = rootView.findViewById(R.id.music_play_curr_time);
        totalTimeText = rootView.findViewById(R.id.music_play_total_time);
        progressBar = rootView.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);
        // currentMusic must be set before onDataChanged, which positions the pager with
        // indexOfMusic(currentMusic).
        currentMusic = PlayerManager.getInstance().getCurrentMusic();
        pagerAdapter = new PlayPagerAdapter(inflater);
        pager.setAdapter(pagerAdapter);
        pageTransformer = PageTransformerHelper.createPlayTransformer();
        pager.setPageTransformer(true, pageTransformer);
        pager.addOnPageChangeListener(this);
        // Swiping between songs is allowed unless the "swipe_change_songs" preference is turned
        // off.
        pager.setEnabled(MusicPreferences.getInstance().getBoolean("swipe_change_songs", true));
        autoScroll = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
        lastShuffleState = PlayerManager.getInstance().getPlayMode().isShuffle();
        // Runs after pagerAdapter is created, so its guard passes and the pager is filled and
        // positioned.
        onDataChanged();
        // Restores the panel and lyric-flipper children saved in onSaveInstanceState; a fresh
        // start shows child 0 of both.
        lyricPanelState = (savedInstanceState == null ? 0 : savedInstanceState.getInt("displayLrc"));
        musicFlipper.setDisplayedChild(lyricPanelState);
        lyricFlipper.setDisplayedChild(
                savedInstanceState == null ? 0 : savedInstanceState.getInt("LyricFlipperIndex", 0));
        setLyricShown(lyricPanelState == 1);
        setLyricPanelMode((lyricPanelState == 1));
        // Applies the stored lyric style through the same path that LyricStyleEvent bus events
        // use.
        applyLyricSettings(new LyricStyleEvent(true, true, false, true, true));
        // Passing false means no playAt call, so opening the screen never changes the playing
        // song.
        onPageSelected(pager.getCurrentItem(), false);
        // Sets the sound-effect button's selected state from the equalizer's current effect.
        onEvent(new MusicChangeEvent(EqualizerManager.getInstance().getCurrentEffect()));
    }

    /**
     * Swaps the sound-effect button for the lyric search and lyric settings buttons while the
     * lyric panel is open, and toggles the keep-screen-on window flag to match.
     */
    private void setLyricPanelMode(boolean lyricMode) {
        if (lyricMode) {
            soundEffectButton.setVisibility(View.GONE);
            lrcSearchButton.setVisibility(View.VISIBLE);
            lyricSettingButton.setVisibility(View.VISIBLE);
            // 播放界面歌词打开 页面常亮
            ((BaseActivity) activity).getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            soundEffectButton.setVisibility(View.VISIBLE);
            lrcSearchButton.setVisibility(View.GONE);
            lyricSettingButton.setVisibility(View.GONE);
            // 解除播放界面歌词打开 页面常亮
            ((BaseActivity) activity).getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void setLyricShown(boolean lyricShown) {
        this.lyricShown = lyricShown;
        updateAutoScroll();
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        updateAutoScroll();
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
        updateAutoScroll();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        updateAutoScroll();
    }

    /**
     * Lyrics scroll only when all four flags are true; pausing the fragment or stopping playback
     * turns scrolling off. The null check covers setters called before lyricView is found.
     */
    private void updateAutoScroll() {
        boolean scroll = lyricShown && resumed && autoScroll && playing;
        if (lyricView != null) {
            lyricView.setAutoScroll(scroll);
        }
    }

    /**
     * Looks up the song in the page list, not the player queue, so the result is a pager position.
     */
    private int indexOfMusic(Music music) {
        return MusicSetHelper.indexOf(playList, music);
    }

    /**
     * Resets the page transformer on every live holder, undoing transforms applied at earlier
     * positions after the data or current page changes.
     */
    private void refreshPageEffects() {
        List<HolderPagerAdapter.ViewHolder> holderList =
                (List<HolderPagerAdapter.ViewHolder>) pagerAdapter.getHolders();
        for (HolderPagerAdapter.ViewHolder holder : holderList) {
            pageTransformer.resetView(holder.itemView);
        }
    }

    @Override
    public void onDataChanged() {
        Log.d("TAG", "onMusicChanged2: ");
        playList.clear();
        playList.addAll(PlayerManager.getInstance().getPlayQueue(true));
        // The placeholder keeps at least one page in the adapter, so the pager always has an item
        // to show.
        if (playList.isEmpty()) {
            playList.add(Music.createEmpty());
        }
        // Skips all view work until the adapter exists; initView calls this only after creating
        // it.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            // Jumps without animation to the current song's page in the rebuilt list.
            pager.setCurrentItem(indexOfMusic(currentMusic), false);
            refreshPageEffects();
            updateProgress(PlayerManager.getInstance().getProgress());
            List<HolderPagerAdapter.ViewHolder> holderList =
                    (List<HolderPagerAdapter.ViewHolder>) pagerAdapter.getHolders();
            // Rebinds each holder with the song it already holds, refreshing its art, lyric and
            // time offset.
            for (HolderPagerAdapter.ViewHolder viewHolder : holderList) {
                PlayPageHolder holder = (PlayPageHolder) viewHolder;
                holder.bindMusic(holder.music);
            }
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // With an empty queue the page shows the placeholder song its buttons refuse.
        music = music != null ? music : Music.createEmpty();
        // Whether the incoming song matches the one shown; it decides whether progress and lyric
        // offset are reset below.
        boolean sameId = MusicHelper.isEqual(music, currentMusic);

        // The lyric status flipper returns to its first child when either the song or its path
        // changes.
        if (!sameId || !MusicHelper.isEqual(music.getPath(), lastMusicPath)) {
            lyricFlipper.setDisplayedChild(0);
        }

        lastMusicPath = music.getPath();
        // Seeking is enabled only for a real song; onProgressChanged ignores the bar while it is
        // disabled.
        progressBar.setEnabled(music.getId() != Music.NO_ID);
        // Progress is zeroed only for a different song, so a repeat call for the same song does
        // not make the bar jump.
        if (!sameId) {
            progressBar.setProgress(0);
            lyricView.setTimeOffset(music.getTimeOffset());
        }
        currentMusic = music;
        progressBar.setMax(music.getDuration());
        titleText.setText(music.getTitle());
        artistText.setText(music.getArtist());
        favoriteButton.setSelected(music.isFavorite());
        totalTimeText.setText(DurationFormatter.format(music.getDuration()));
        // Moves the pager to the song's page without animation; onPageSelected is not asked to
        // play anything.
        pager.setCurrentItem(indexOfMusic(music), false);
        // The state listener passed here switches lyricFlipper among its children as loading
        // proceeds.
        LyricLoader.loadLyric(lyricView, music, lyricStateListener);
        lyricView.setTimeOffset(music.getTimeOffset());
        updateProgress(PlayerManager.getInstance().getProgress());
        // Refreshes the play button and the playing flag, which also re-evaluates lyric
        // auto-scroll.
        onPlayStateChanged(PlayerManager.getInstance().isPlaying());
        pagerAdapter.notifyDataSetChanged();
        refreshPageEffects();
        List<HolderPagerAdapter.ViewHolder> holderList =
                (List<HolderPagerAdapter.ViewHolder>) pagerAdapter.getHolders();
        for (HolderPagerAdapter.ViewHolder viewHolder : holderList) {
            PlayPageHolder holder = (PlayPageHolder) viewHolder;
            holder.bindMusic(holder.music);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_content;
    }

    @Override
    public void onPageSelected(int position, boolean b) {
        if (b) {
            // Only user-driven selections play; the page's song is looked up again in the player
            // queue and that queue index is passed to playAt.
            int index = MusicSetHelper.indexOf(PlayerManager.getInstance().getPlayQueue(true), playList.get(position));
            PlayerManager.getInstance().playAt(null, index);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPix) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        super.onPlayStateChanged(isPlaying);
        playPauseButton.setSelected(isPlaying);
        setPlaying(isPlaying);
    }

    @Override
    public void onEvent(Object messageEvent) {
        super.onEvent(messageEvent);
        if (messageEvent instanceof MusicChangeEvent) {
            // An effect index of -1 leaves the button unselected with tint -1; any other index
            // selects it in the theme colour.
            int index = ((MusicChangeEvent) messageEvent).getEffect().getIndex();
            boolean selected = (index != -1);
            soundEffectButton.setSelected(selected);
            ImageViewCompat.setImageTintList(soundEffectButton, ColorStateList.valueOf(
                    selected ? ThemeManager.getInstance().getCurrentTheme().getThemeColor() : -1));
        } else if (messageEvent instanceof LyricStyleEvent) {
            applyLyricSettings((LyricStyleEvent) messageEvent);
        } else if (messageEvent instanceof MusicDurationEvent) {
            Music music = ((MusicDurationEvent) messageEvent).getMusic();
            progressBar.setMax(music.getDuration());
            totalTimeText.setText(DurationFormatter.format(music.getDuration()));
        }
        else if (messageEvent instanceof TempoManager.TempoEvent) {
            TempoManager.TempoEvent event = (TempoManager.TempoEvent) messageEvent;
            if (tempoButton != null) {
                // Either value differing from 0.5 by more than 0.001 selects the button: speed 0.5
                // with pitch 0.6 gives a pitch change and a selected button, while 0.5 and 0.5005
                // leave it unselected.
                float deviation = 0.5f;
                boolean tempoChange = java.lang.Math.abs(event.getSpeed() - deviation) > 0.001f;
                boolean pitchChange = java.lang.Math.abs(event.getPitch() - deviation) > 0.001f;
                boolean changed = tempoChange || pitchChange;
                tempoButton.setSelected(changed);
            }
        } else if (messageEvent instanceof PlaylistEvent) {
            // A playlist change rebuilds the page list the same way a queue change does.
            onDataChanged();
        }
        else if (messageEvent instanceof LyricOffsetEvent) {
            Music music = ((LyricOffsetEvent) messageEvent).getMusic();
            // The main lyric view takes the new offset only when the event's song is the current
            // one; pages are matched by their own bound song.
            if (MusicHelper.isEqual(currentMusic, music)) {
                lyricView.setTimeOffset(music.getTimeOffset());
            }
            List<HolderPagerAdapter.ViewHolder> holderList =
                    (List<HolderPagerAdapter.ViewHolder>) pagerAdapter.getHolders();
            for (HolderPagerAdapter.ViewHolder viewHolder : holderList) {
                PlayPageHolder holder = (PlayPageHolder) viewHolder;
                if (MusicHelper.isEqual(holder.music, music)) {
                    holder.lyricView.setTimeOffset(music.getTimeOffset());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyric_error_icon:
            case R.id.lyric_error_text:
            case R.id.music_play_lrc_search:
                // Lyric search needs a real track; a too-quick repeat tap does nothing.
                if (currentMusic.getId() == Music.NO_ID) {
                    ToastUtil.show(activity, R.string.no_music_enqueue);
                    return;
                }
                // The search dialog opens only while ConnectivityUtil reports a connection; the
                // lyric settings, more and tempo buttons below follow the same rule and silently
                // do nothing offline.
                if (ConnectivityUtil.isConnected()) {
                    LrcSearchDialog.newInstance(currentMusic).show(((BaseActivity) activity).obtainFragmentManager(), null);
                }
                break;
            // Tapping the lyric flipper closes the lyric panel, the same steps as a double tap on
            // the lyric view.
            case R.id.lyric_flipper:
                musicFlipper.setDisplayedChild(0);
                setLyricShown(false);
                lyricPanelState = 0;
                setLyricPanelMode(false);
                break;
            case R.id.menu_list_menu: {
                // An unsupported song shows a toast instead of opening the play queue.
                if (MusicSetHelper.isUnsupported(currentMusic)) {
                    ToastUtil.show(activity, R.string.music_unsupported);
                } else {
                    ActivityPlayQueue.start(activity);
                }
                break;
            }
            case R.id.music_lyric_setting:
                if (ConnectivityUtil.isConnected()) {
                    LyricSettingDialog.showLyricSetting((BaseActivity) activity, lyricSyncFlag);
                }
                break;
            case R.id.music_play_artist:
                // Only local songs open their artist set; the lookup runs on a background task and
                // the result is opened on the UI thread.
                if (currentMusic != null && currentMusic.isLocal()) {
                    // Captured into a local so a song change during the background lookup does not
                    // change which artist is searched.
                    Music music = currentMusic;
                    BackgroundTask.execute(() -> {
                        MusicSet set = MusicManager.getInstance().getMusicSet(MusicSet.ARTIST, music.getArtist());
                        ((BaseActivity) activity).runOnUiThread(() ->
                                ((MusicPlayActivity) activity).openMusicSet(set));
                    });
                }
                break;
            case R.id.music_play_equalizer:
                AndroidUtil.start(activity, ActivityEqualizer.class);
                break;
            case R.id.music_play_favorite:
                if (currentMusic.getId() == Music.NO_ID) {
                    ToastUtil.show(activity, R.string.no_music_enqueue);
                } else {
                    // toggleFavorite returns the new state; the pulse plays only when the song
                    // becomes a favorite.
                    boolean favorite = PlayerManager.getInstance().toggleFavorite(currentMusic);
                    if (favorite) {
                        ViewPulseAnimator.getInstance().pulse(v);
                    }
                }
                break;
            case R.id.music_play_mode:
                // This handler does not touch the icon; onPlayModeChanged redraws it and rebuilds
                // the pages if shuffle flipped.
                PlayerManager.getInstance().setPlayMode(PlayModeHelper.getNextMode());
                break;
            case R.id.music_play_more:
                // Checks run in order: unsupported song, then placeholder song, then connectivity,
                // and only the first failing check shows its toast.
                if (MusicSetHelper.isUnsupported(currentMusic)) {
                    ToastUtil.show(activity, R.string.music_unsupported);
                } else if (currentMusic.getId() == Music.NO_ID) {
                    ToastUtil.show(activity, R.string.no_music_enqueue);
                } else if (ConnectivityUtil.isConnected()) {
                    MusicBottomSheetDialog.withMusic(currentMusic)
                            .show(((BaseActivity) activity).obtainFragmentManager(), null);
                }
                break;
            case R.id.music_play_name:
                // An unsupported song ignores title taps with no message; otherwise local songs
                // open their album set, as the artist tap does.
                if (MusicSetHelper.isUnsupported(currentMusic)) {
                    break;
                }
                if (currentMusic != null && currentMusic.isLocal()) {
                    Music music = currentMusic;
                    BackgroundTask.execute(() -> {
                        MusicSet set = MusicManager.getInstance().getMusicSet(MusicSet.ALBUM, music.getAlbum());
                        ((BaseActivity) activity).runOnUiThread(() ->
                                ((MusicPlayActivity) activity).openMusicSet(set));
                    });
                }
                break;
            case R.id.music_play_pause:
                PlayerManager.getInstance().playPause();
                break;
            case R.id.music_play_sound_effect:
                ActivityEffectGroup.start(activity);
                break;
            case R.id.music_play_tempo:
                if (ConnectivityUtil.isConnected()) {
                    TempoDialog.newInstance().show(getChildFragmentManager(), null);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, so setProgress calls from updateProgress (fromUser false) never
        // feed back into the player.
        if (progressBar.isEnabled() && fromUser) {
            PlayerManager.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // After a drag ends, the bar and times resync from the player's actual position.
        updateProgress(PlayerManager.getInstance().getProgress());
    }

    @Override
    public void onDestroyView() {
        // Detaches this listener before the view goes away so page events stop reaching the
        // fragment.
        pager.removeOnPageChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops lyric auto-scroll via updateAutoScroll; onResume turns it back on if the
        // other flags allow.
        setResumed(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        setResumed(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read back in initView when the view is recreated.
        outState.putInt("displayLrc", lyricPanelState);
        outState.putInt("LyricFlipperIndex", lyricFlipper.getDisplayedChild());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPlayModeChanged() {
        // Only a change in shuffle rebuilds the page list; other mode changes just redraw the
        // icon.
        boolean currShuffle = PlayerManager.getInstance().getPlayMode().isShuffle();
        if (lastShuffleState != currShuffle) {
            lastShuffleState = currShuffle;
            onDataChanged();
        }
        modeButton.setImageDrawable(VectorDrawableCompat.create(getResources(),
                PlayModeHelper.getIconRes(PlayerManager.getInstance().getPlayMode()), ((BaseActivity) activity).getTheme()));
    }

    @Override
    public void updateProgress(int progress) {
        super.updateProgress(progress);
        lyricView.setCurrentTime(progress);
        currentTimeText.setText(DurationFormatter.format(progress));
        // While the user holds the bar, the player's position does not overwrite the thumb, so the
        // drag is not fought.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
        List<HolderPagerAdapter.ViewHolder> holderList =
                (List<HolderPagerAdapter.ViewHolder>) pagerAdapter.getHolders();
        // Only pages bound to the current song advance their lyrics; other cached pages keep their
        // time.
        for (HolderPagerAdapter.ViewHolder viewHolder : holderList) {
            PlayPageHolder holder = (PlayPageHolder) viewHolder;
            if (currentMusic.equals(holder.music)) {
                holder.lyricView.setCurrentTime(progress);
            }
        }
    }

    /**
     * Each changed aspect is reread from MusicPreferences and applied to the main lyric view;
     * defaults are auto-scroll off, align 1 and style 0.
     */
    public void applyLyricSettings(LyricStyleEvent event) {
        if (lyricView == null) {
            return;
        }
        if (event.isTextSizeChanged()) { // 大小
            int size = MusicPreferences.getInstance().getLyricTextSize();
            lyricView.setTextSize(size);
        }
        if (event.isTextColorChanged()) { // 颜色
            int color = MusicPreferences.getInstance().getLyricColor();
            lyricView.setCurrentTextColor(color);
        }
        if (event.isAutoScrollChanged()) { // 滚动
            boolean autoScroll = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
            setAutoScroll(autoScroll);
        }
        if (event.isAlignChanged()) { // 对齐方式
            int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
            lyricView.setTextAlign(align);
        }
        if (event.isTypefaceChanged()) { // 字体
            int fontStyle = MusicPreferences.getInstance().getInt("lyric_style", 0);
            lyricView.setTextTypeface(fontStyle);
        }
    }

    /**
     * One pager page: a square album image and a page lyric view, both of which open the full
     * lyric panel when tapped.
     */
    private class PlayPageHolder extends HolderPagerAdapter.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        LyricView lyricView;
        Music music;
        ImageView albumImage;

        PlayPageHolder(View itemView) {
            super(itemView);
            lyricView = itemView.findViewById(R.id.music_play_lrc);
            albumImage = itemView.findViewById(R.id.music_play_album);
            SquareFrameLayout frameLayout = itemView.findViewById(R.id.layout_music_play_album_parent);
            // Square sizing is delegated to the fragment's shared size provider, so every page
            // follows the same orientation rules.
            frameLayout.setSquare(squareSizeProvider);
            lyricView.setOnClickListener(this);
            albumImage.setOnClickListener(this);
            albumImage.setOnLongClickListener(this);
            ThemeManager.getInstance().applyTheme(this.itemView);
        }

        /**
         * Stores the song, loads its art with a default background, binds its lyric, and for the
         * current song also sets the lyric time to the player's position.
         */
        public void bindMusic(Music music) {
            this.music = music;
            AlbumArtLoader.loadAlbumArt(albumImage, music,
                    R.drawable.album_default_bg);

            LyricLoader.bindLyric(lyricView, music);
            if (music != null && music.equals(currentMusic)) {
                lyricView.setCurrentTime(PlayerManager.getInstance().getProgress());
            }
            if (music != null) {
                lyricView.setTimeOffset(music.getTimeOffset());
            }
        }

        @Override
        public void onClick(View v) {
            // Opens the lyric panel only if it is not already shown, setting lyricPanelState to 1
            // so the panel survives recreation.
            if (musicFlipper.getDisplayedChild() != 1) {
                musicFlipper.setDisplayedChild(1);
                setLyricShown(true);
                setLyricPanelMode(true);
                lyricPanelState = 1;
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The long press is consumed only when an image is loaded, opening the album save
            // screen for this page's song.
            if (AlbumImageHelper.hasImage(albumImage)) {
                ActivityAlbumSave.start(activity, albumImage, music);
                return true;
            }
            return false;
        }
    }

    /**
     * Maps lyric load states onto lyricFlipper children: states 5 and 0 show child 0, state 2
     * shows child 2, and every other state shows child 1.
     */
    private final LyricSourceProvider.OnLyricStateListener lyricStateListener = new LyricSourceProvider.OnLyricStateListener() {

        @Override
        public void onStateChanged(int state) {
            if (state == 5 || state == 0) {
                lyricFlipper.setDisplayedChild(0);
            } else if (state == 2) {
                lyricFlipper.setDisplayedChild(2);
            } else {
                lyricFlipper.setDisplayedChild(1);
            }
        }
    };

    /**
     * Pages over playList, creating PlayPageHolder views and rebinding a holder only when its
     * position now maps to a different song.
     */
    private class PlayPagerAdapter extends HolderPagerAdapter {

        private LayoutInflater inflater;


        PlayPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return playList.size();
        }

        @Override
        public boolean needsRebind(HolderPagerAdapter.ViewHolder holder) {
            Music music = playList.get(holder.getPosition());
            return !music.equals(((PlayPageHolder) holder).music);
        }

        @Override
        public void onBindHolder(HolderPagerAdapter.ViewHolder holder) {
            Music music = playList.get(holder.getPosition());
            ((PlayPageHolder) holder).bindMusic(music);
        }

        @Override
        public HolderPagerAdapter.ViewHolder onCreateHolder(int viewType) {
            // Inflated without a parent, so the item view gets no layout params from a container
            // here.
            return new PlayPageHolder(inflater.inflate(R.layout.music_play_pager_item, null));
        }
    }
}

/*
 * Runs a compact playback bar: a looping pager of the songs in the play queue, a play/pause
 * button, a next button, a queue button and a progress bar, all reading from and sending commands
 * to PlayerManager. initView must run first, because it creates the pager, adapter and views that
 * the later callbacks use. Queue and song updates touch the pager only while the fragment is
 * resumed; otherwise pendingRefresh is set and onResume rebuilds the pages once. A user swipe
 * plays the song on the new page, and a SlidingSwitchEvent turns swiping on or off at runtime.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.LoopViewPager;

import app.event.PlaylistEvent;
import app.event.SlidingSwitchEvent;

import app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import util.ColorUtil;

import skin.DialogBinder;

import app.adapter.MusicPagerAdapter;

import app.config.MusicPreferences;

import player.MusicSetHelper;
import player.PlayerManager;

public class BottomControlFragment extends BaseFragment implements View.OnClickListener,
        LoopViewPager.OnPageChangeListener {

    private ImageView playPauseButton;
    private SeekBar progressBar;
    private LoopViewPager pager;
    private MusicPagerAdapter adapter;
    /**
     * Whether swiping changes songs. It is read from the "swipe_change_songs" preference (default
     * true) in initView and later replaced by each SlidingSwitchEvent.
     */
    private boolean swipeChangeSongs;
    /**
     * Last play state seen, so onPlayModeChanged reloads the pager only when the playing flag has
     * actually changed.
     */
    private boolean cachedPlaying;

    public static BottomControlFragment newInstance() {
        BottomControlFragment fragment = new BottomControlFragment();
        return fragment;
    }

    /**
     * Starts true so the first onResume always loads the queue. It is set again whenever an update
     * arrives while not resumed, and cleared in onResume.
     */
    private boolean pendingRefresh = true;

    @Override
    public void onMusicChanged(Music playMusic) {
        if (playMusic != null) {
            progressBar.setMax(playMusic.getDuration());
            // A position of -1 resets the bar to 0. Any other position leaves the current progress
            // until the next updateProgress.
            if (playMusic.getPosition() == -1) {
                progressBar.setProgress(0);
            }
            // Pages are rebound only while resumed; a change that arrives meanwhile is replayed by
            // onResume through onDataChanged.
            if (isResumed()) {
                adapter.bindPager(pager, PlayerManager.getInstance().getPlayingPosition());
                adapter.refresh();
            } else {
                pendingRefresh = true;
            }
        }
    }

    @Override
    public void onDataChanged() {
        if (isResumed()) {
            // The queue is copied into a new list, so adding the placeholder below only changes
            // this copy.
            List<Music> queueList = new ArrayList<>();
            queueList.addAll(PlayerManager.getInstance().getPlayQueue(true));
            // An empty queue becomes a single Music.createEmpty() page, so the pager is never
            // empty.
            if (queueList.isEmpty()) {
                queueList.add(Music.createEmpty());
            }
            // Pages are replaced and refreshed before bindPager, so the playing position is
            // applied to the new list.
            adapter.setMusics(queueList);
            adapter.refresh();
            adapter.bindPager(pager, PlayerManager.getInstance().getPlayingPosition());
            updateProgress(PlayerManager.getInstance().getProgress());
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_bottom_control_panel;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        swipeChangeSongs = MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
        cachedPlaying = PlayerManager.getInstance().isPlaying();

        pager = (LoopViewPager) rootView.findViewById(R.id.main_control_pager);
        adapter = new MusicPagerAdapter(inflater, (BaseActivity) context);
        // The swipe flag goes to both the adapter and the pager's enabled state; onEvent keeps the
        // two in step afterwards.
        adapter.setSwipeEnabled(swipeChangeSongs);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        pager.setEnabled(swipeChangeSongs);

        playPauseButton = (ImageView) rootView.findViewById(R.id.main_play_pause);
        playPauseButton.setOnClickListener(this);
        rootView.findViewById(R.id.main_next).setOnClickListener(this);
        rootView.findViewById(R.id.main_queue).setOnClickListener(this);

        progressBar = (SeekBar) rootView.findViewById(R.id.main_music_progress);
        // Disabled, so the bar serves as a display that only updateProgress moves.
        progressBar.setEnabled(false);

        // Sets the play/pause button from the player's current state at once, without waiting for
        // a state callback.
        onPlayStateChanged(PlayerManager.getInstance().isPlaying());
    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        // Only user swipes change the playing song, so pages moved by code never start playback.
        if (fromUser) {
            // The first user swipe while the sliding switch is on turns it off, both in
            // preferences and on the adapter. Later swipes skip this step.
            if (adapter.isSlidingSwitchOn()) {
                MusicPreferences.getInstance().setSlidingSwitch(false);
                adapter.setSlidingEnabled(false);
            }
            // The page's Music is looked up in the live queue. For example, swiping to the third
            // song of queue A, B, C finds index 2 and plays it.
            int index = MusicSetHelper.indexOf(PlayerManager.getInstance().getPlayQueue(true), adapter.getMusic(position));
            PlayerManager.getInstance().playAt(null, index);
        }
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object object, View view) {
        // Handles the "seekbar" key itself and returns true even when the view is not a SeekBar,
        // so the base class never receives this key.
        if ("seekbar".equals(object)) {
            if (view instanceof SeekBar) {
                progressBar.setProgressDrawable(ColorUtil.createProgressDrawable(0x33FFFFFF, binder.getThemeColor(), 0));
            }
            return true;
        }
        return super.applyTheme(binder, object, view);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        if (object instanceof PlaylistEvent) {
            onDataChanged();
        } else if (object instanceof SlidingSwitchEvent) {
            swipeChangeSongs = ((SlidingSwitchEvent) object).isEnabled();
            // The pager is null until initView runs, so an early event only updates the flag.
            if (pager != null) {
                pager.setEnabled(swipeChangeSongs);
                adapter.setSwipeEnabled(swipeChangeSongs);
                adapter.notifyItemsChanged();
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_play_pause:
                PlayerManager.getInstance().playPause();
                break;
            case R.id.main_next:
                PlayerManager.getInstance().next();
                break;
            case R.id.main_queue:
                ActivityPlayQueue.start(context);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
            onDataChanged();
            updateProgress(PlayerManager.getInstance().getProgress());
        }
    }

    @Override
    public void onPlayModeChanged() {
        // Example: if cachedPlaying is false and the player is now playing, the pager is reloaded
        // once; a repeat callback with no change does nothing.
        boolean isPlaying = PlayerManager.getInstance().isPlaying();
        if (cachedPlaying != isPlaying) {
            cachedPlaying = isPlaying;
            onDataChanged();
        }
    }

    @Override
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
    }
}

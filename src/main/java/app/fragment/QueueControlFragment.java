/*
 * Shows the playback controls for the queue screen: a looping pager of queue songs, play/pause and
 * next buttons, a progress bar, and a locate button that scrolls the open play queue list to the
 * current song. initView builds the views and reads the swipe preference. The music, data and
 * play-mode callbacks then keep the pager in line with PlayerManager's queue and playing position.
 * While the fragment is not resumed, updates only set pendingRefresh, and onResume then reloads
 * the queue and progress in one pass. Swipes made by the user play the selected queue entry.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import audio.mp3.free.music.player.R;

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
import util.ListUtil;

import skin.DialogBinder;

import app.adapter.MusicPagerAdapter;

import app.config.MusicPreferences;

import player.MusicSetHelper;
import player.PlayerManager;

public class QueueControlFragment extends BaseFragment implements View.OnClickListener,
        LoopViewPager.OnPageChangeListener {

    private ImageView playPauseButton;
    private SeekBar progressBar;
    private LoopViewPager pager;
    /**
     * Play state last seen by onPlayModeChanged, first read in initView; it limits reloads to real
     * changes in the playing flag.
     */
    private boolean cachedPlaying;

    private MusicPagerAdapter adapter;

    /**
     * Whether swiping the pager changes songs: from the "swipe_change_songs" preference (default
     * true), then overwritten by any SlidingSwitchEvent.
     */
    private boolean swipeChangeSongs;

    public static QueueControlFragment newInstance() {
        QueueControlFragment fragment = new QueueControlFragment();
        return fragment;
    }

    /**
     * True at creation so the first onResume fills the pager; any callback that arrives while not
     * resumed sets it again.
     */
    private boolean pendingRefresh = true;

    @Override
    public void onMusicChanged(Music playMusic) {
        if (playMusic != null) {
            progressBar.setMax(playMusic.getDuration());
            // Position -1 resets the bar to zero; for other positions the bar keeps its value
            // until updateProgress.
            if (playMusic.getPosition() == -1) {
                progressBar.setProgress(0);
            }
            // The pager is rebound only while resumed; otherwise the work is deferred to onResume.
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
            // A fresh copy of the queue, so the placeholder below never changes the list that
            // getPlayQueue returned.
            List<Music> queueList = new ArrayList<>();
            queueList.addAll(PlayerManager.getInstance().getPlayQueue(true));
            // An empty queue becomes one Music.createEmpty() entry, so the pager always has at
            // least one page.
            if (queueList.isEmpty()) {
                queueList.add(Music.createEmpty());
            }
            // The list is set and refreshed first, and bindPager then applies the playing position
            // to it. The progress bar is synced afterwards.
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
        return R.layout.fragment_queue_control;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        swipeChangeSongs = MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
        cachedPlaying = PlayerManager.getInstance().isPlaying();

        pager = (LoopViewPager) rootView.findViewById(R.id.main_control_pager);
        adapter = new MusicPagerAdapter(inflater, (BaseActivity) context);
        // The same flag sets the adapter's swipe mode and whether the pager is enabled.
        adapter.setSwipeEnabled(swipeChangeSongs);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        pager.setEnabled(swipeChangeSongs);

        playPauseButton = (ImageView) rootView.findViewById(R.id.main_play_pause);
        playPauseButton.setOnClickListener(this);
        rootView.findViewById(R.id.main_next).setOnClickListener(this);
        rootView.findViewById(R.id.control_location).setOnClickListener(this);

        progressBar = (SeekBar) rootView.findViewById(R.id.main_music_progress);
        // Disabled, so it only displays progress set through updateProgress.
        progressBar.setEnabled(false);

        // Matches the button to the player's current play state as soon as the views exist.
        onPlayStateChanged(PlayerManager.getInstance().isPlaying());
    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        // Page changes made by code are ignored; only a user swipe selects a new song.
        if (fromUser) {
            // A user swipe while the sliding switch is on turns it off in preferences and on the
            // adapter, so this runs at most once per switch-on.
            if (adapter.isSlidingSwitchOn()) {
                MusicPreferences.getInstance().setSlidingSwitch(false);
                adapter.setSlidingEnabled(false);
            }
            // Maps the page's Music back to its queue index. For example, the second page of a
            // queue X, Y gives index 1 for playAt.
            int index = MusicSetHelper.indexOf(PlayerManager.getInstance().getPlayQueue(true), adapter.getMusic(position));
            PlayerManager.getInstance().playAt(null, index);
        }
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object object, View view) {
        // Claims the "seekbar" key whether or not the view is a SeekBar. Only a SeekBar view
        // triggers the repaint with the theme color.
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
        // The base class handles the event first. A PlaylistEvent then reloads the queue through
        // onDataChanged, which defers the work when not resumed.
        super.onEvent(object);
        if (object instanceof PlaylistEvent) {
            onDataChanged();
        } else if (object instanceof SlidingSwitchEvent) {
            swipeChangeSongs = ((SlidingSwitchEvent) object).isEnabled();
            // Events can arrive before initView. The flag is still stored, but the views are
            // updated only once they exist.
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
            case R.id.control_location:
                // Scroll the visible play queue to the playing song
                PlayQueueFragment fragment = (PlayQueueFragment) ListUtil.find(PlayerManager.getInstance().getActivityCallbacks(),
                        object -> object instanceof PlayQueueFragment && ((PlayQueueFragment) object).isResumed());
                // No resumed PlayQueueFragment means the tap does nothing.
                if (fragment != null) {
                    fragment.scrollToPlaying();
                }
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
            // Cleared before onDataChanged runs; since the fragment is now resumed, the reload
            // does not set the flag again.
            pendingRefresh = false;
            onDataChanged();
            updateProgress(PlayerManager.getInstance().getProgress());
        }
    }

    @Override
    public void onPlayModeChanged() {
        // For example, a pause after playback flips the flag from true to false and triggers one
        // reload; a later callback with the same state is ignored.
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

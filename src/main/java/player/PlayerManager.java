package player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import app.audio.AudioProcessor;
import app.config.MusicPreferences;
import app.event.PlaylistChangedEvent;
import app.event.PlaylistEvent;
import d6.MusicDurationEvent;
import data.MusicManager;
import equalizer.EqualizerManager;
import event.ArtworkUpdate;
import mode.PlayMode;
import skin.ThemeManager;
import timer.SleepCallback;
import ui.ActivityCallback;
import util.ApplicationProvider;
import y6.TempoManager;

/**
 * The player: the play queue, the song playing and its position, play/pause/next/previous/seek,
 * the play mode, and what the open screens hear of it. Screens that register
 * ({@link #addListener}, which the base classes do through {@link ThemeManager}) get
 * {@link ActivityCallback#onMusicChanged}, {@link ActivityCallback#onPlayStateChanged},
 * {@link ActivityCallback#updateProgress}, {@link ActivityCallback#onPlayModeChanged} and
 * {@link ActivityCallback#onDataChanged}; app events go out through {@link #postEvent}.
 *
 * <p>Sound comes from one {@link MediaPlayer}; while a song plays, {@link PlaybackService} keeps
 * the app running in the background. The queue, the song and its position are saved in
 * preferences and come back on the next start. Each song that starts counts as a play
 * ({@link MusicManager#recordPlay}). Everything here runs on the main thread; the library
 * notifications that callers send from background work are moved there.
 */
public class PlayerManager {

    /** Play flag: the clicked song is put after the current one and plays; the queue stays. */
    public static final int PLAY_SINGLE = 1;
    /**
     * Play flag: the list becomes the queue and the clicked song plays; a click on the song that
     * is playing already, in the same list, lets it go on.
     */
    public static final int PLAY_CLICKED = 2;
    /** Play flag: the list becomes the queue and plays from the given song, from its start. */
    public static final int PLAY_FROM_START = 5;

    private static final String TAG = "PlayerManager";
    private static final String STATE_STORE = "player_state";
    private static final String KEY_QUEUE = "queue";
    private static final String KEY_INDEX = "index";
    private static final String KEY_POSITION = "position";
    private static final String KEY_SET = "set";
    private static final long PROGRESS_INTERVAL = 500L;

    private static volatile PlayerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<Music> queue = new ArrayList<>();
    /** Queue indexes played in shuffle mode, so previous() can walk back. */
    private final Deque<Integer> shuffleHistory = new ArrayDeque<>();
    private final Random random = new Random();
    private MusicSet currentSet = new MusicSet(MusicSet.QUEUE);
    private int index = -1;
    private PlayMode playMode;
    private MediaPlayer player;
    /** Whether the media player holds the current song, ready to play or seek. */
    private boolean prepared;
    private boolean playing;
    /** Where the current song stands while no media player holds it (e.g. after a restart). */
    private int savedPosition;
    /** The sleep timer's end action, waiting for the current song to end. */
    private SleepCallback sleepPending;
    /** The stages the output passes (ReplayGain); see {@link #applyToAudioProcessors}. */
    private final List<AudioProcessor> audioProcessors = Collections.singletonList(new AudioProcessor());

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                int progress = getProgress();
                for (ActivityCallback callback : getActivityCallbacks()) {
                    callback.updateProgress(progress);
                }
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    private PlayerManager() {
        playMode = PlayMode.fromCode(MusicPreferences.getInstance().getPlayMode());
        restoreState();
        EventBus.getDefault().register(this);
    }

    /**
     * Artwork chosen for a song the library does not hold (ArtworkDialog queues it here): it
     * cannot be stored, so the song's queue entries take it and the screens show it.
     */
    @Subscribe
    public void onArtworkUpdate(ArtworkUpdate update) {
        Music song = ((MusicArtworkRequest) update.getRequest()).getMusic();
        updateMusic((music, position) -> {
            if (!music.equals(song)) {
                return false;
            }
            ((Music) music).setArtworkPath(update.getArtworkPath());
            return true;
        }, null);
    }

    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    // ---- listeners and events ----

    /** Registers a screen for the player's callbacks (held weakly, with the theme's screens). */
    public void addListener(ActivityCallback callback) {
        ThemeManager.getInstance().addListener(callback);
    }

    public void removeListener(ActivityCallback callback) {
        ThemeManager.getInstance().removeListener(callback);
    }

    /** The registered screens, as a copy the caller may walk while screens come and go. */
    public List<ActivityCallback> getActivityCallbacks() {
        return ThemeManager.getInstance().getActivityCallbacks();
    }

    /**
     * Sends an app event to the open screens: to the EventBus subscribers, and to each registered
     * screen's onEvent (those registered with the EventBus get it from there only). Always
     * delivered on the main thread.
     */
    public void postEvent(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> postEvent(event));
            return;
        }
        EventBus bus = EventBus.getDefault();
        bus.post(event);
        for (ActivityCallback callback : getActivityCallbacks()) {
            if (!bus.isRegistered(callback)) {
                callback.onEvent(event);
            }
        }
    }

    /** Makes every registered screen reload what it shows (on the main thread). */
    public void refresh() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> refresh());
            return;
        }
        for (ActivityCallback callback : getActivityCallbacks()) {
            callback.refresh();
        }
    }

    /** Tells the screens the current song changed or was edited (tags, artwork, favourite). */
    public void notifyMusicChanged() {
        // Artwork and tag edits finish off the main thread; the screens are told on it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> notifyMusicChanged());
            return;
        }
        Music music = getCurrentMusic();
        for (ActivityCallback callback : getActivityCallbacks()) {
            callback.onMusicChanged(music);
        }
    }

    /**
     * The library changed (songs deleted, restored, hidden, sorted or renamed): the queue keeps
     * only the songs still in the library, each as the library now holds it, and the screens
     * reload.
     */
    public void notifyDataChanged() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> notifyDataChanged());
            return;
        }
        Music before = getCurrentMusic();
        ArrayList<Music> fresh = MusicManager.getInstance().getMusicsByList(queue);
        boolean currentKept = before != null && containsId(fresh, before.getId());
        queue.clear();
        queue.addAll(fresh);
        shuffleHistory.clear();
        if (before == null || queue.isEmpty()) {
            index = queue.isEmpty() ? -1 : 0;
        } else if (currentKept) {
            index = indexOfId(queue, before.getId(), index);
        } else {
            // The song playing left the library: the one now at its place takes over.
            index = Math.min(Math.max(index, 0), queue.size() - 1);
        }
        saveState();
        notifyQueueChanged();
        if (!currentKept) {
            onCurrentReplaced(false);
        } else {
            notifyMusicChanged();
        }
        refresh();
    }

    private void notifyQueueChanged() {
        for (ActivityCallback callback : getActivityCallbacks()) {
            callback.onDataChanged();
        }
        postEvent(new PlaylistEvent());
    }

    private void notifyPlayStateChanged() {
        for (ActivityCallback callback : getActivityCallbacks()) {
            callback.onPlayStateChanged(playing);
        }
    }

    // ---- state ----

    public Music getCurrentMusic() {
        return index >= 0 && index < queue.size() ? queue.get(index) : null;
    }

    /** The set the queue was started from (the queue itself when unknown). */
    public MusicSet getCurrentSet() {
        return currentSet;
    }

    /** The index of the current song in the queue, -1 with an empty queue. */
    public int getPlayingPosition() {
        return index;
    }

    /**
     * The queue, as a list of the caller's own: the queue screens reorder what they get (and
     * mirror it with {@link #moveItem}), so neither value of {@code copy} hands out the queue
     * itself.
     */
    public List<Music> getPlayQueue(boolean copy) {
        return new ArrayList<>(queue);
    }

    public int getQueueSize() {
        return queue.size();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Where the current song stands, in milliseconds. */
    public int getProgress() {
        if (prepared && player != null) {
            try {
                return player.getCurrentPosition();
            } catch (IllegalStateException e) {
                return savedPosition;
            }
        }
        return savedPosition;
    }

    public PlayMode getPlayMode() {
        return playMode;
    }

    public void setPlayMode(PlayMode mode) {
        if (mode == null || mode == playMode) {
            return;
        }
        playMode = mode;
        shuffleHistory.clear();
        MusicPreferences.getInstance().setPlayMode(mode.getCode());
        for (ActivityCallback callback : getActivityCallbacks()) {
            callback.onPlayModeChanged();
        }
    }

    // ---- play entry points ----

    /** Plays on (the current song, from where it stands). */
    public void play() {
        Music music = getCurrentMusic();
        if (music == null) {
            return;
        }
        if (!prepared && !prepare(music, savedPosition)) {
            return;
        }
        try {
            player.start();
        } catch (IllegalStateException e) {
            Log.w(TAG, "start failed", e);
            return;
        }
        applyPlaybackParams();
        setPlaying(true);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        if (prepared && player != null) {
            try {
                player.pause();
            } catch (IllegalStateException e) {
                Log.w(TAG, "pause failed", e);
            }
        }
        savedPosition = getProgress();
        setPlaying(false);
        saveState();
    }

    public void playPause() {
        if (playing) {
            pause();
        } else {
            play();
        }
    }

    /** The next song as the play mode has it (repeat-one moves on to the next song too). */
    public void next() {
        int target = nextIndex();
        if (target >= 0) {
            playIndex(target, true);
        }
    }

    /** The song before (in shuffle mode, the one played before). */
    public void previous() {
        if (queue.isEmpty()) {
            return;
        }
        int target;
        if (playMode.isShuffle() && !shuffleHistory.isEmpty()) {
            target = shuffleHistory.pop();
            if (target >= queue.size()) {
                target = queue.size() - 1;
            }
            playIndex(target, false);
            return;
        }
        target = index <= 0 ? queue.size() - 1 : index - 1;
        playIndex(target, true);
    }

    /** Goes to {@code positionMs} of the current song; with {@code play} it also plays on. */
    public void seekTo(int positionMs, boolean play) {
        Music music = getCurrentMusic();
        if (music == null) {
            return;
        }
        int position = Math.max(0, positionMs);
        if (prepared && player != null) {
            try {
                int duration = player.getDuration();
                if (duration > 0) {
                    position = Math.min(position, duration);
                }
                player.seekTo(position);
            } catch (IllegalStateException e) {
                Log.w(TAG, "seek failed", e);
            }
        }
        savedPosition = position;
        for (ActivityCallback callback : getActivityCallbacks()) {
            callback.updateProgress(position);
        }
        if (play && !playing) {
            play();
        }
    }

    /** Moves {@code offsetMs} forward (or back, when negative) in the current song. */
    public void seekBy(int offsetMs, boolean play) {
        seekTo(getProgress() + offsetMs, play);
    }

    /** Plays the song at {@code position} of {@code list}, or of the queue when list is null. */
    public void playAt(List<Music> list, int position) {
        if (list == null) {
            if (position >= 0 && position < queue.size()) {
                playIndex(position, true);
            }
            return;
        }
        play(list, position, PLAY_FROM_START);
    }

    /**
     * Plays the song at {@code position} of {@code list}; {@code flag} is one of
     * {@link #PLAY_SINGLE}, {@link #PLAY_CLICKED}, {@link #PLAY_FROM_START}.
     */
    public void play(List<Music> list, int position, int flag) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int at = Math.max(0, Math.min(position, list.size() - 1));
        playMusic(list, list.get(at), flag);
    }

    /** Plays {@code music} out of {@code list} (see {@link #play(List, int, int)} for flag). */
    public void playMusic(List<Music> list, Music music, int flag) {
        playMusic(null, list, music, flag);
    }

    /**
     * Plays {@code music} out of the songs of {@code set}: {@code list}, or the set's songs from
     * the library when list is null.
     */
    public void playMusic(MusicSet set, List<Music> list, Music music, int flag) {
        if (list == null && set != null) {
            list = MusicManager.getInstance().getMusicList(set);
        }
        if (music == null && (list == null || list.isEmpty())) {
            return;
        }
        if (flag == PLAY_SINGLE || list == null || list.isEmpty()) {
            playSingle(music);
            return;
        }
        int at = music == null ? 0 : indexOfId(list, music.getId(), list.indexOf(music));
        if (at < 0) {
            at = 0;
        }
        Music current = getCurrentMusic();
        if (flag == PLAY_CLICKED && current != null && current.getId() == list.get(at).getId()
                && sameIds(list, queue)) {
            // The song playing was clicked again in its own list: it goes on.
            if (!playing) {
                play();
            }
            return;
        }
        if (set != null) {
            currentSet = set;
        }
        setQueue(list);
        playIndex(at, false);
    }

    /** Plays the songs of {@code set} ({@code list}, or the library's when null) from the first. */
    public void playSet(MusicSet set, List<Music> list) {
        if (list == null) {
            list = MusicManager.getInstance().getMusicList(set);
        }
        if (list.isEmpty()) {
            return;
        }
        playMusic(set, list, list.get(0), PLAY_FROM_START);
    }

    /**
     * Plays the songs of {@code set} ({@code list}, or the library's when null) in shuffle mode,
     * from a random one.
     */
    public void playShuffle(MusicSet set, List<Music> list) {
        if (list == null) {
            list = MusicManager.getInstance().getMusicList(set);
        }
        if (list.isEmpty()) {
            return;
        }
        setPlayMode(PlayMode.SHUFFLE);
        playMusic(set, list, list.get(random.nextInt(list.size())), PLAY_FROM_START);
    }

    private void playSingle(Music music) {
        if (music == null) {
            return;
        }
        int existing = indexOfId(queue, music.getId(), -1);
        if (existing >= 0) {
            playIndex(existing, true);
            return;
        }
        int at = index < 0 ? 0 : index + 1;
        queue.add(at, music);
        notifyQueueChanged();
        playIndex(at, true);
    }

    // ---- queue edits ----

    /** Adds the songs at the end of the queue. */
    public void enqueue(List<Music> musics) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        queue.addAll(musics);
        if (index < 0) {
            index = 0;
            onCurrentReplaced(false);
        }
        saveState();
        notifyQueueChanged();
    }

    public void enqueue(Music music) {
        if (music != null) {
            enqueue(Collections.singletonList(music));
        }
    }

    /** Puts the songs right after the current one, so they play next. */
    public void playNext(List<Music> musics) {
        if (musics == null || musics.isEmpty()) {
            return;
        }
        if (queue.isEmpty()) {
            enqueue(musics);
            return;
        }
        Music current = getCurrentMusic();
        // A song already queued moves to its new place rather than being queued twice.
        for (Music music : musics) {
            if (current == null || music.getId() != current.getId()) {
                removeById(music.getId());
            }
        }
        index = current == null ? 0 : indexOfId(queue, current.getId(), 0);
        List<Music> added = new ArrayList<>();
        for (Music music : musics) {
            if (current == null || music.getId() != current.getId()) {
                added.add(music);
            }
        }
        queue.addAll(Math.min(index + 1, queue.size()), added);
        saveState();
        notifyQueueChanged();
    }

    public void playNext(Music music) {
        if (music != null) {
            playNext(Collections.singletonList(music));
        }
    }

    /**
     * Puts the song into the queue at {@code offset} after the current one (1 = next) and plays
     * it; a song already queued just plays.
     */
    public void insertMusic(Music music, int offset) {
        if (music == null) {
            return;
        }
        int existing = indexOfId(queue, music.getId(), -1);
        if (existing >= 0) {
            playIndex(existing, true);
            return;
        }
        int at = Math.min(Math.max(index + offset, 0), queue.size());
        queue.add(at, music);
        notifyQueueChanged();
        playIndex(at, true);
    }

    /** Moves a queue entry, as a drag in the queue list does. */
    public void moveItem(int from, int to) {
        if (from < 0 || from >= queue.size() || to < 0 || to >= queue.size() || from == to) {
            return;
        }
        Music moved = queue.remove(from);
        queue.add(to, moved);
        if (index == from) {
            index = to;
        } else if (from < index && to >= index) {
            index--;
        } else if (from > index && to <= index) {
            index++;
        }
        shuffleHistory.clear();
        saveState();
        notifyQueueChanged();
    }

    /** Removes the queue entry at {@code position}. */
    public void removeFromQueue(int position) {
        if (position < 0 || position >= queue.size()) {
            return;
        }
        queue.remove(position);
        afterRemoval(position == index, position < index);
    }

    public void removeFromQueue(Music music) {
        if (music != null) {
            removeFromQueue(Collections.singletonList(music));
        }
    }

    /** Removes every queue entry of these songs. */
    public void removeFromQueue(List<Music> musics) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> removeFromQueue(musics));
            return;
        }
        if (musics == null || musics.isEmpty()) {
            return;
        }
        Music current = getCurrentMusic();
        boolean currentRemoved = false;
        for (Music music : musics) {
            if (music != null && current != null && music.getId() == current.getId()) {
                currentRemoved = true;
            }
            if (music != null) {
                removeById(music.getId());
            }
        }
        if (!currentRemoved && current != null) {
            index = indexOfId(queue, current.getId(), 0);
        }
        afterRemoval(currentRemoved, false);
    }

    /** Removes the songs of the folder at {@code path} (e.g. a folder just hidden). */
    public void removeFolder(String path) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> removeFolder(path));
            return;
        }
        if (path == null) {
            return;
        }
        String prefix = path.endsWith("/") ? path : path + "/";
        List<Music> inFolder = new ArrayList<>();
        for (Music music : queue) {
            if (music.getPath() != null && music.getPath().startsWith(prefix)) {
                inFolder.add(music);
            }
        }
        removeFromQueue(inFolder);
    }

    /** The folders were hidden: their songs leave the queue. */
    public void updateHiddenFolders(List<MusicSet> folders) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> updateHiddenFolders(folders));
            return;
        }
        for (MusicSet folder : folders) {
            removeFolder(folder.getPath());
        }
    }

    /** The sets with these paths (folder paths) were hidden: their songs leave the queue. */
    public void updateHiddenIds(List<String> paths) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> updateHiddenIds(paths));
            return;
        }
        for (String path : paths) {
            removeFolder(path);
        }
    }

    /** The songs were edited: their queue entries take the new values. */
    public void updateMusics(List<Music> musics) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> updateMusics(musics));
            return;
        }
        if (musics == null) {
            return;
        }
        boolean currentChanged = false;
        Music current = getCurrentMusic();
        for (Music edited : musics) {
            for (int i = 0; i < queue.size(); i++) {
                if (queue.get(i).getId() == edited.getId()) {
                    queue.set(i, edited);
                    currentChanged |= current != null && current.getId() == edited.getId();
                }
            }
        }
        notifyQueueChanged();
        if (currentChanged) {
            notifyMusicChanged();
        }
    }

    /** The song with this id has new artwork: the queue takes it and the screens show it. */
    public void updateMusicArtwork(int musicId, String artworkPath) {
        setQueueArtwork(musicId, artworkPath);
        notifyArtworkChanged();
    }

    /** These songs share new artwork (a set's artwork applied to its songs). */
    public void updateMusicListArtwork(List<Music> musics, String artworkPath) {
        for (Music music : musics) {
            setQueueArtwork(music.getId(), artworkPath);
        }
        notifyArtworkChanged();
    }

    private void setQueueArtwork(int musicId, String artworkPath) {
        for (Music music : queue) {
            if (music.getId() == musicId) {
                music.setArtworkPath(artworkPath);
            }
        }
    }

    /** The lists reload with the new artwork, and the play screens show the song's new one. */
    private void notifyArtworkChanged() {
        refresh();
        notifyMusicChanged();
    }

    /**
     * Makes the song a favourite, or no longer one, in the library and in the queue.
     *
     * @return whether it is a favourite now
     */
    public boolean toggleFavorite(Music music) {
        if (music == null) {
            return false;
        }
        boolean favorite = !music.isFavorite();
        List<Music> one = Collections.singletonList(music);
        MusicSet favorites = new MusicSet(MusicSet.FAVORITE);
        if (favorite) {
            MusicManager.getInstance().addToSet(one, favorites);
        } else {
            MusicManager.getInstance().removeFromSet(one, favorites);
        }
        music.setFavorite(favorite);
        for (Music queued : queue) {
            if (queued.getId() == music.getId()) {
                queued.setFavorite(favorite);
            }
        }
        Music current = getCurrentMusic();
        if (current != null && current.getId() == music.getId()) {
            notifyMusicChanged();
        }
        // The favourites playlist changed: its count and its open page reload.
        postEvent(new PlaylistChangedEvent());
        return favorite;
    }

    /**
     * Runs {@code visitor} over {@code musics} (null: the play queue); when it changed any, the
     * screens hear of it as of edited songs.
     */
    public void updateMusic(MusicFilter.MusicVisitor visitor, List<Music> musics) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> updateMusic(visitor, musics));
            return;
        }
        List<Music> targets = musics == null ? queue : musics;
        boolean changed = false;
        for (int i = 0; i < targets.size(); i++) {
            changed |= visitor.apply(targets.get(i), i);
        }
        if (changed) {
            notifyQueueChanged();
            notifyMusicChanged();
        }
    }

    // ---- sound ----

    /**
     * Runs {@code action} on each audio processor of the output (the ReplayGain stage); when one
     * changed, or with {@code force}, the output gain is applied again.
     */
    public void applyToAudioProcessors(AudioProcessor.Action action, boolean force) {
        boolean changed = force;
        for (AudioProcessor processor : audioProcessors) {
            changed |= action.apply(processor);
        }
        if (changed) {
            applyVolume();
        }
    }

    /** Sets the media player's channel volumes: the ReplayGain gain times the balance. */
    public void applyVolume() {
        if (player == null) {
            return;
        }
        float gain = 1f;
        for (AudioProcessor processor : audioProcessors) {
            gain *= processor.getGainFactor();
        }
        EqualizerManager effects = EqualizerManager.getInstance();
        float left = effects.isBalanceEnabled() ? effects.getLeftBalance() : 1f;
        float right = effects.isBalanceEnabled() ? effects.getRightBalance() : 1f;
        try {
            // The media player cannot amplify: louder than full stays full.
            player.setVolume(Math.min(1f, gain * left), Math.min(1f, gain * right));
        } catch (IllegalStateException e) {
            Log.w(TAG, "volume not set", e);
        }
    }

    /**
     * Applies the tempo's speed and pitch while playing (on a paused player new playback
     * parameters would start it).
     */
    public void applyPlaybackParams() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || player == null || !prepared || !player.isPlaying()) {
            return;
        }
        try {
            player.setPlaybackParams(new PlaybackParams()
                    .setSpeed(TempoManager.getSpeedRate())
                    .setPitch(TempoManager.getPitchRate()));
        } catch (IllegalStateException | IllegalArgumentException e) {
            Log.w(TAG, "tempo not applied", e);
        }
    }

    // ---- sleep timer ----

    /** The sleep timer is up; its end action waits for the current song to end. */
    public void setSleepPending(SleepCallback callback) {
        sleepPending = callback;
        PlayerEventBus.getInstance().setWaiting();
    }

    /** Drops a sleep end action that waits for the current song to end. */
    public void clearSleepPending() {
        if (sleepPending != null) {
            sleepPending = null;
            PlayerEventBus.getInstance().setOff();
        }
    }

    /** The sleep timer's end action runs now: the timer is over. */
    public void sleepFinished() {
        sleepPending = null;
        PlayerEventBus.getInstance().setOff();
    }

    // ---- saved state ----

    /** Saves the queue, the current song and its position for the next start. */
    public void saveState() {
        StringBuilder ids = new StringBuilder();
        for (Music music : queue) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(music.getId());
        }
        store().edit()
                .putString(KEY_QUEUE, ids.toString())
                .putInt(KEY_INDEX, index)
                .putInt(KEY_POSITION, getProgress())
                .putInt(KEY_SET, currentSet.getId())
                .apply();
    }

    private void restoreState() {
        SharedPreferences store = store();
        String ids = store.getString(KEY_QUEUE, "");
        if (ids.isEmpty()) {
            return;
        }
        List<Music> saved = new ArrayList<>();
        for (String id : ids.split(",")) {
            try {
                Music music = new Music();
                music.setId(Integer.parseInt(id));
                saved.add(music);
            } catch (NumberFormatException e) {
                Log.w(TAG, "bad queue entry " + id);
            }
        }
        int savedIndex = store.getInt(KEY_INDEX, 0);
        Music savedCurrent = savedIndex >= 0 && savedIndex < saved.size() ? saved.get(savedIndex) : null;
        // Songs that left the library since are dropped.
        queue.addAll(MusicManager.getInstance().getMusicsByList(saved));
        if (queue.isEmpty()) {
            return;
        }
        index = savedCurrent == null ? 0 : indexOfId(queue, savedCurrent.getId(), -1);
        if (index < 0) {
            index = Math.min(Math.max(savedIndex, 0), queue.size() - 1);
        } else {
            savedPosition = store.getInt(KEY_POSITION, 0);
        }
        currentSet = new MusicSet(store.getInt(KEY_SET, MusicSet.QUEUE));
    }

    private SharedPreferences store() {
        return context().getSharedPreferences(STATE_STORE, Context.MODE_PRIVATE);
    }

    private static Context context() {
        return ApplicationProvider.getInstance().getApplication();
    }

    // ---- playback ----

    private void setQueue(List<Music> list) {
        queue.clear();
        queue.addAll(list);
        shuffleHistory.clear();
        notifyQueueChanged();
    }

    /** Makes the song at {@code target} current and plays it from its start. */
    private void playIndex(int target, boolean rememberForShuffle) {
        if (target < 0 || target >= queue.size()) {
            return;
        }
        if (rememberForShuffle && playMode.isShuffle() && index >= 0 && index != target) {
            shuffleHistory.push(index);
        }
        index = target;
        savedPosition = 0;
        startCurrent();
    }

    private void startCurrent() {
        Music music = getCurrentMusic();
        releasePlayer();
        if (music == null) {
            setPlaying(false);
            return;
        }
        notifyMusicChanged();
        if (!prepare(music, 0)) {
            return;
        }
        try {
            player.start();
        } catch (IllegalStateException e) {
            Log.w(TAG, "start failed", e);
            return;
        }
        applyPlaybackParams();
        MusicManager.getInstance().recordPlay(music);
        setPlaying(true);
        saveState();
    }

    /** Loads the song into a new media player, at {@code positionMs}. */
    private boolean prepare(Music music, int positionMs) {
        releasePlayer();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(music.getPath());
            mediaPlayer.prepare();
            if (positionMs > 0) {
                mediaPlayer.seekTo(positionMs);
            }
        } catch (Exception e) {
            // A file that is gone or cannot be read: the player stays stopped on this song.
            Log.w(TAG, "cannot play " + music.getPath(), e);
            mediaPlayer.release();
            setPlaying(false);
            return false;
        }
        // The file's own length is known now; the library's may be missing or off.
        if (mediaPlayer.getDuration() > 0 && mediaPlayer.getDuration() != music.getDuration()) {
            music.setDuration(mediaPlayer.getDuration());
            postEvent(new MusicDurationEvent(music));
        }
        mediaPlayer.setOnCompletionListener(mp -> onCompletion());
        player = mediaPlayer;
        prepared = true;
        for (AudioProcessor processor : audioProcessors) {
            processor.setMusic(music);
        }
        applyVolume();
        EqualizerManager.getInstance().attach(mediaPlayer);
        savedPosition = positionMs;
        return true;
    }

    private void releasePlayer() {
        if (player != null) {
            EqualizerManager.getInstance().release();
            player.release();
            player = null;
        }
        prepared = false;
    }

    /** A song played to its end: the sleep timer's waiting action, else the play mode decides. */
    private void onCompletion() {
        if (sleepPending != null) {
            SleepCallback action = sleepPending;
            savedPosition = 0;
            releasePlayer();
            setPlaying(false);
            action.perform();
            return;
        }
        if (playMode == PlayMode.REPEAT_ONE) {
            playIndex(index, false);
        } else {
            next();
        }
    }

    /** The queue index to play after the current one in the play mode; -1 with an empty queue. */
    private int nextIndex() {
        if (queue.isEmpty()) {
            return -1;
        }
        if (playMode.isShuffle() && queue.size() > 1) {
            int target = random.nextInt(queue.size() - 1);
            // Any song but the current one.
            return target >= index ? target + 1 : target;
        }
        return index + 1 >= queue.size() ? 0 : index + 1;
    }

    private void setPlaying(boolean value) {
        boolean changed = playing != value;
        playing = value;
        handler.removeCallbacks(progressTick);
        PlayModeManager.getInstance().onPlayingChanged(value);
        ShakeManager.getInstance().setActive(value);
        if (value) {
            handler.post(progressTick);
            startService();
        }
        if (changed) {
            notifyPlayStateChanged();
        }
    }

    /** Keeps the app alive while it plays (the service does nothing else). */
    private void startService() {
        try {
            Context context = context();
            context.startService(new Intent(context, PlaybackService.class));
        } catch (IllegalStateException e) {
            // Background start not allowed: playing goes on while the app is in front.
            Log.w(TAG, "playback service not started", e);
        }
    }

    /** The queue entry that is now current changed: it is loaded (not played) in its place. */
    private void onCurrentReplaced(boolean keepPlaying) {
        boolean wasPlaying = playing || keepPlaying;
        releasePlayer();
        savedPosition = 0;
        if (getCurrentMusic() == null) {
            setPlaying(false);
            notifyMusicChanged();
            saveState();
            return;
        }
        if (wasPlaying) {
            startCurrent();
        } else {
            notifyMusicChanged();
            saveState();
        }
    }

    private void afterRemoval(boolean currentRemoved, boolean beforeCurrent) {
        if (beforeCurrent) {
            index--;
        }
        shuffleHistory.clear();
        if (queue.isEmpty()) {
            index = -1;
        } else if (index >= queue.size()) {
            index = 0;
        } else if (index < 0) {
            index = 0;
        }
        notifyQueueChanged();
        if (currentRemoved) {
            onCurrentReplaced(false);
        } else {
            saveState();
        }
    }

    private void removeById(int id) {
        for (Iterator<Music> it = queue.iterator(); it.hasNext(); ) {
            if (it.next().getId() == id) {
                it.remove();
            }
        }
    }

    /** Stops playing and lets the media player go (the playback service is stopping). */
    void stop() {
        pause();
        releasePlayer();
    }

    /** Where the song with this id is in the list (tried first at {@code hint}), else -1. */
    private static int indexOfId(List<Music> list, int id, int hint) {
        if (hint >= 0 && hint < list.size() && list.get(hint).getId() == id) {
            return hint;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private static boolean containsId(List<Music> list, int id) {
        for (Music music : list) {
            if (music.getId() == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean sameIds(List<Music> a, List<Music> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getId() != b.get(i).getId()) {
                return false;
            }
        }
        return true;
    }
}

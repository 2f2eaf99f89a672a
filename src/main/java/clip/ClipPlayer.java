package clip;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.prisario.music.entity.Music;

import java.io.IOException;

import util.DebugConfig;

/**
 * The audio editor's preview: plays the song with its own MediaPlayer, within a range
 * [start, end) in milliseconds. Playing starts at the range's start when the position is outside
 * it, and pauses when it reaches the range's end. The listener hears each start and pause, and
 * the position while playing. Use on the main thread.
 */
public class ClipPlayer implements MediaPlayer.OnCompletionListener {

    /** How far one seekForward / seekBackward step moves. */
    private static final int SEEK_STEP_MILLIS = 500;
    /** How often the position is reported while playing. */
    private static final int PROGRESS_INTERVAL_MILLIS = 50;

    /** What the editor hears from the preview. */
    public interface Listener {
        /** Playing started (true) or paused (false), also when the range's end was reached. */
        void onPlayingChanged(boolean playing);

        /** The play position, in milliseconds, while playing and after each seek. */
        void onProgressChanged(int progress);
    }

    private final Music music;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private boolean prepared;
    private boolean playing;
    private int startMillis;
    private int endMillis = Integer.MAX_VALUE;
    private Listener listener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            int position = getPosition();
            if (position >= endMillis) {
                pause();
                return;
            }
            if (listener != null) {
                listener.onProgressChanged(position);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL_MILLIS);
        }
    };

    public ClipPlayer(Music music) {
        this.music = music;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Opens the song's file; false when it cannot be played. */
    public boolean load() {
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(music.getPath());
            player.setOnCompletionListener(this);
            player.prepare();
            prepared = true;
        } catch (IOException | RuntimeException e) {
            DebugConfig.logError("ClipPlayer", e);
            release();
        }
        return prepared;
    }

    /** The song's length in milliseconds, 0 before it is loaded. */
    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    /** The play position in milliseconds, or -1 when nothing is loaded. */
    public int getPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** The range's start; the next play starts there when the position is outside the range. */
    public void setStartMillis(int startMillis) {
        this.startMillis = Math.max(0, startMillis);
    }

    /** The range's end, where playing pauses (Integer.MAX_VALUE plays to the song's end). */
    public void setEndMillis(int endMillis) {
        this.endMillis = endMillis;
    }

    public void togglePlay() {
        if (playing) {
            pause();
        } else {
            play();
        }
    }

    private void play() {
        if (!prepared) {
            return;
        }
        int position = getPosition();
        if (position < startMillis || position >= endMillis) {
            player.seekTo(startMillis);
        }
        player.start();
        playing = true;
        if (listener != null) {
            listener.onPlayingChanged(true);
        }
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;
        handler.removeCallbacks(progressTask);
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        if (listener != null) {
            listener.onPlayingChanged(false);
        }
    }

    /** Moves the play position (clamped to the song) and reports it. */
    public void seekTo(int millis) {
        if (!prepared) {
            return;
        }
        int position = Math.max(0, Math.min(millis, getDuration()));
        player.seekTo(position);
        if (listener != null) {
            listener.onProgressChanged(position);
        }
    }

    /** One step on, at most to the range's end. */
    public void seekForward() {
        seekTo(Math.min(getPosition() + SEEK_STEP_MILLIS, endMillis));
    }

    /** One step back, at least to the range's start. */
    public void seekBackward() {
        seekTo(Math.max(getPosition() - SEEK_STEP_MILLIS, startMillis));
    }

    /** Frees the player; load() makes a new one. */
    public void release() {
        handler.removeCallbacks(progressTask);
        playing = false;
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The song ended before the range did (an open range's end).
        if (playing) {
            playing = false;
            handler.removeCallbacks(progressTask);
            if (listener != null) {
                listener.onPlayingChanged(false);
            }
        }
    }
}

package player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import app.config.MusicPreferences;
import util.ApplicationProvider;

/**
 * How playback shares the sound with other apps (the resume-play dialog's options). Unless
 * "simultaneous play" is on, the player takes the audio focus when it starts and pauses when
 * another app takes it; after a short interruption (a call, a navigation prompt) it plays on by
 * itself when the "extra" option (resume after interruption) is on.
 */
public class PlayModeManager implements AudioManager.OnAudioFocusChangeListener {

    private static volatile PlayModeManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean extraEnabled;
    private boolean hasFocus;
    /** Paused by a short focus loss: may play on when the focus comes back. */
    private boolean pausedByLoss;

    private PlayModeManager() {
        extraEnabled = MusicPreferences.getInstance().getBoolean("resume_play_dialog", true);
    }

    public static PlayModeManager getInstance() {
        if (instance == null) {
            synchronized (PlayModeManager.class) {
                if (instance == null) {
                    instance = new PlayModeManager();
                }
            }
        }
        return instance;
    }

    /** Whether playback resumes by itself after a short interruption. */
    public void setExtraEnabled(boolean enabled) {
        extraEnabled = enabled;
    }

    /** The player started or stopped playing (the user's doing or ours). */
    void onPlayingChanged(boolean playing) {
        if (!playing) {
            return;
        }
        pausedByLoss = false;
        if (MusicPreferences.getInstance().getBoolean("simultaneous_play", false)) {
            // Playing along with other apps: let go of the focus, take none.
            if (hasFocus) {
                audioManager().abandonAudioFocus(this);
                hasFocus = false;
            }
            return;
        }
        if (!hasFocus) {
            hasFocus = audioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        handler.post(() -> {
            PlayerManager player = PlayerManager.getInstance();
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    hasFocus = false;
                    audioManager().abandonAudioFocus(this);
                    player.pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (player.isPlaying()) {
                        player.pause();
                        pausedByLoss = true;
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    hasFocus = true;
                    if (pausedByLoss && extraEnabled) {
                        player.play();
                    }
                    pausedByLoss = false;
                    break;
                default:
                    break;
            }
        });
    }

    private static AudioManager audioManager() {
        return (AudioManager) ApplicationProvider.getInstance().getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
    }
}

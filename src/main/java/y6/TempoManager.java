package y6;

import app.config.MusicPreferences;
import player.PlayerManager;

/**
 * Playback speed and pitch. The tempo dialog's sliders give positions 0..1 where 0.5 is normal;
 * a position maps to a rate from half to double (0.5 -> 1.0x, 1 -> 2.0x, 0 -> 0.5x). The rates
 * are saved in the preferences and the player applies them with
 * MediaPlayer.setPlaybackParams (Android 6 and up).
 */
public final class TempoManager {

    /** The normal position of both sliders. */
    public static final float NORMAL = 0.5f;

    private TempoManager() {
    }

    /** The current speed and pitch, as slider positions. */
    public static TempoEvent getTempoEvent() {
        return new TempoEvent(toPosition(getSpeedRate()), toPosition(getPitchRate()));
    }

    /** The playback speed factor (1 = normal). */
    public static float getSpeedRate() {
        return MusicPreferences.getInstance().getPlaySpeed();
    }

    /** The pitch factor (1 = normal). */
    public static float getPitchRate() {
        return MusicPreferences.getInstance().getPlayPitch();
    }

    /** Sets speed and pitch from slider positions; the player and the screens follow. */
    public static void setTempo(float speedPosition, float pitchPosition) {
        MusicPreferences.getInstance().setPlaySpeed(toRate(speedPosition));
        MusicPreferences.getInstance().setPlayPitch(toRate(pitchPosition));
        PlayerManager.getInstance().applyPlaybackParams();
        PlayerManager.getInstance().postEvent(getTempoEvent());
    }

    /** A slider position as a rate: two to the power of (position - 0.5) * 2. */
    public static float toRate(float position) {
        float clamped = Math.max(0f, Math.min(1f, position));
        return (float) Math.pow(2, (clamped - NORMAL) * 2);
    }

    /** The inverse of {@link #toRate}. */
    public static float toPosition(float rate) {
        if (rate <= 0f) {
            return NORMAL;
        }
        float position = (float) (Math.log(rate) / Math.log(2) / 2 + NORMAL);
        return Math.max(0f, Math.min(1f, position));
    }

    /** Posted when speed or pitch changed; both as slider positions (0.5 = normal). */
    public static class TempoEvent {
        private final float speed;
        private final float pitch;

        public TempoEvent(float speed, float pitch) {
            this.speed = speed;
            this.pitch = pitch;
        }

        public float getSpeed() {
            return speed;
        }

        public float getPitch() {
            return pitch;
        }
    }
}

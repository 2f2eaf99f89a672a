package player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import app.config.MusicPreferences;
import util.ApplicationProvider;

/**
 * Shake to change songs: while music plays and the setting is on, the accelerometer is watched
 * and a shake plays the next song. The level (0..1, from the shake level dialog) sets how hard
 * a shake must be: at 0 a light shake counts, at 1 only a strong one.
 */
public class ShakeManager implements SensorEventListener {

    /** Acceleration beyond gravity (m/s²) a shake needs at level 0 and at level 1. */
    private static final float LIGHTEST = 8f;
    private static final float HARDEST = 24f;
    /** One shake skips one song: further peaks within this time are the same shake. */
    private static final long SHAKE_GAP_MS = 1200;

    private static volatile ShakeManager instance;

    private float level;
    private boolean listening;
    private long lastShake;

    private ShakeManager() {
        level = MusicPreferences.getInstance().getShakeLevel();
    }

    public static ShakeManager getInstance() {
        if (instance == null) {
            synchronized (ShakeManager.class) {
                if (instance == null) {
                    instance = new ShakeManager();
                }
            }
        }
        return instance;
    }

    public void setLevel(float level) {
        this.level = Math.max(0f, Math.min(1f, level));
    }

    /** The acceleration beyond gravity that counts as a shake at the current level. */
    float getThreshold() {
        return LIGHTEST + (HARDEST - LIGHTEST) * level;
    }

    /** Turns shake to change songs on or off (the settings switch); heard at once while playing. */
    public void setEnabled(boolean enabled) {
        MusicPreferences.getInstance().setShakeChangeMusic(enabled);
        setActive(PlayerManager.getInstance().isPlaying());
    }

    /** Watches the accelerometer while music plays and the setting is on. */
    void setActive(boolean playing) {
        boolean wanted = playing && MusicPreferences.getInstance().isShakeChangeMusic();
        if (wanted == listening) {
            return;
        }
        SensorManager sensors = (SensorManager) ApplicationProvider.getInstance().getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors == null ? null : sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            listening = false;
            return;
        }
        if (wanted) {
            sensors.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        } else {
            sensors.unregisterListener(this);
        }
        listening = wanted;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double beyondGravity = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
        long now = SystemClock.elapsedRealtime();
        if (beyondGravity >= getThreshold() && now - lastShake > SHAKE_GAP_MS
                && MusicPreferences.getInstance().isShakeChangeMusic()) {
            lastShake = now;
            PlayerManager.getInstance().next();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

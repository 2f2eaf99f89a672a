/*
 * Keeps one shared object that reads and sets the music stream's volume through the system audio
 * service and tells registered listeners when it changes. Changes come in two ways: setVolume
 * reports its own change directly, and a settings observer reports changes made elsewhere. Both
 * paths end in notifyListeners, which moves to the main thread first, so listeners always run
 * there.
 */
package volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.ApplicationProvider;

/**
 * The device's media volume (the music stream) as a fraction 0..1, and the screens that show
 * it. A change made with the volume keys or elsewhere reaches the listeners too: the system
 * settings are watched while anyone listens.
 */
public class VolumeManager {

    /** Told when the media volume changed. */
    public interface OnVolumeChangedListener {
        void onVolumeChanged();
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile VolumeManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets a listener add or remove itself while being notified without the loop
     * failing.
     */
    private final List<OnVolumeChangedListener> listeners = new CopyOnWriteArrayList<>();
    private final ContentObserver observer = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            notifyListeners();
        }
    };

    private VolumeManager() {
    }

    public static VolumeManager getInstance() {
        if (instance == null) {
            synchronized (VolumeManager.class) {
                if (instance == null) {
                    instance = new VolumeManager();
                }
            }
        }
        return instance;
    }

    /** The media volume, 0..1. */
    public float getVolume() {
        AudioManager audio = audioManager();
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // For example, step 6 of 15 gives 0.4; a maximum of 0 gives 0 rather than dividing by
        // zero.
        return max <= 0 ? 0f : audio.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
    }

    /** Sets the media volume to the nearest step of the fraction {@code value}. */
    public void setVolume(float value) {
        AudioManager audio = audioManager();
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Clamped, then rounded to a step: 0.5 with 15 steps gives 7.5, rounded to 8, and anything
        // above 1 becomes 15.
        int index = Math.round(Math.max(0f, Math.min(1f, value)) * max);
        if (index != audio.getStreamVolume(AudioManager.STREAM_MUSIC)) {
            // Flags 0, so no system volume panel appears.
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
            notifyListeners();
        }
    }

    public void addListener(OnVolumeChangedListener listener) {
        // A duplicate is ignored, so one removeListener always undoes one addListener.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        // The observer is registered only when the list goes from empty to one, matching the
        // unregistration when it empties.
        if (listeners.isEmpty()) {
            context().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, observer);
        }
        listeners.add(listener);
    }

    public void removeListener(OnVolumeChangedListener listener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            context().getContentResolver().unregisterContentObserver(observer);
        }
    }

    private void notifyListeners() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(this::notifyListeners);
            return;
        }
        for (OnVolumeChangedListener listener : listeners) {
            listener.onVolumeChanged();
        }
    }

    private static AudioManager audioManager() {
        return (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
    }

    private static Context context() {
        return ApplicationProvider.getInstance().getApplication();
    }
}

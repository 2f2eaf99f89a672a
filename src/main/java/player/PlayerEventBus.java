package player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timer.SleepCallback;

/**
 * The sleep timer: counts down the minutes set on the sleep screen, tells its listeners the time
 * left each second, and at the end runs the end action ({@link SleepCallback}). Listeners get
 * {@code onSleepTimer(state, remainingMs)} with one of the states below.
 */
public class PlayerEventBus {

    /** Counting down; the second value is the time left in milliseconds. */
    public static final int STATE_COUNTING = 0;
    /** Time is up and the end action waits for the current song to end. */
    public static final int STATE_WAITING = 1;
    /** No timer. */
    public static final int STATE_OFF = 2;

    private static final long TICK_MS = 1000L;

    /** Told of every change of the timer, and once a second while it counts. */
    public interface SleepTimerListener {
        void onSleepTimer(int state, long remaining);
    }

    private static volatile PlayerEventBus instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SleepTimerListener> listeners = new ArrayList<>();
    private int state = STATE_OFF;
    private int sleepMinutes;
    private long endTime;
    private SleepCallback callback;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long remaining = getTime();
            if (state != STATE_COUNTING) {
                return;
            }
            if (remaining <= 0) {
                finish();
            } else {
                notifySleepTimerChanged();
                handler.postDelayed(this, Math.min(TICK_MS, remaining));
            }
        }
    };

    private PlayerEventBus() {
    }

    public static PlayerEventBus getInstance() {
        if (instance == null) {
            synchronized (PlayerEventBus.class) {
                if (instance == null) {
                    instance = new PlayerEventBus();
                }
            }
        }
        return instance;
    }

    public void addListener(SleepTimerListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SleepTimerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts (or restarts) the timer; when {@code time} has passed, {@code callback} runs on the
     * main thread.
     */
    public void startSleepTimer(Context context, int time, TimeUnit unit, SleepCallback callback) {
        handler.removeCallbacks(tick);
        // A timer that was waiting for its song to end is replaced by the new one.
        PlayerManager.getInstance().clearSleepPending();
        long duration = unit.toMillis(time);
        this.callback = callback;
        this.sleepMinutes = (int) unit.toMinutes(time);
        this.endTime = SystemClock.elapsedRealtime() + duration;
        this.state = STATE_COUNTING;
        notifySleepTimerChanged();
        handler.postDelayed(tick, Math.min(TICK_MS, duration));
    }

    /** Stops the timer; its end action will not run. */
    public void cancelSleepTimer() {
        handler.removeCallbacks(tick);
        PlayerManager.getInstance().clearSleepPending();
        setOff();
    }

    /** The timer's state: {@link #STATE_COUNTING}, {@link #STATE_WAITING} or {@link #STATE_OFF}. */
    public int getState() {
        return state;
    }

    /** The time left in milliseconds while counting, else 0. */
    public long getTime() {
        if (state != STATE_COUNTING) {
            return 0L;
        }
        return Math.max(0L, endTime - SystemClock.elapsedRealtime());
    }

    /** The minutes of the running timer, 0 with none running. */
    public int getSleepMinutes() {
        return state == STATE_COUNTING ? sleepMinutes : 0;
    }

    /** Tells every listener the timer's present state (e.g. after the end action changed). */
    public void notifySleepTimerChanged() {
        long remaining = getTime();
        for (SleepTimerListener listener : new ArrayList<>(listeners)) {
            listener.onSleepTimer(state, remaining);
        }
    }

    /** The end action now waits for the current song to end (see {@link SleepCallback}). */
    void setWaiting() {
        state = STATE_WAITING;
        notifySleepTimerChanged();
    }

    /** The timer is over: its action has run or was dropped. */
    void setOff() {
        if (state == STATE_OFF) {
            return;
        }
        state = STATE_OFF;
        sleepMinutes = 0;
        callback = null;
        notifySleepTimerChanged();
    }

    private void finish() {
        SleepCallback action = callback;
        callback = null;
        if (action == null) {
            setOff();
            return;
        }
        action.run();
    }
}

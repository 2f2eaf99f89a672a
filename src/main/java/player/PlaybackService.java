package player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import app.config.MusicPreferences;

/**
 * Keeps the app running while music plays in the background. {@link PlayerManager} starts it
 * when a song starts; the sound itself comes from PlayerManager's MediaPlayer. Started with one of
 * the actions below (e.g. from a media button or notification), it drives the player; stopping
 * it stops playback. With the lock screen on, it shows the lock screen when the screen goes off
 * while music plays.
 */
public class PlaybackService extends Service {

    public static final String ACTION_PLAY_PAUSE = "player.action.PLAY_PAUSE";
    public static final String ACTION_NEXT = "player.action.NEXT";
    public static final String ACTION_PREVIOUS = "player.action.PREVIOUS";
    public static final String ACTION_STOP = "player.action.STOP";

    private static final String LOCK_ACTIVITY = "com.prisario.music.activity.LockActivity";

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PlayerManager.getInstance().isPlaying()) {
                context.startActivity(new Intent().setClassName(context, LOCK_ACTIVITY)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    };
    private boolean screenOffRegistered;

    @Override
    public void onCreate() {
        super.onCreate();
        applySettings();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        PlayerManager player = PlayerManager.getInstance();
        if (ACTION_PLAY_PAUSE.equals(action)) {
            player.playPause();
        } else if (ACTION_NEXT.equals(action)) {
            player.next();
        } else if (ACTION_PREVIOUS.equals(action)) {
            player.previous();
        } else if (ACTION_STOP.equals(action)) {
            stopSelf();
        }
        // Each start (the player's at each play, or the settings action) takes up a setting changed meanwhile.
        applySettings();
        return START_NOT_STICKY;
    }

    /** Listens for the screen going off only while the lock screen is turned on. */
    private void applySettings() {
        boolean lockScreen = MusicPreferences.getInstance().isLockScreen();
        if (lockScreen && !screenOffRegistered) {
            registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            screenOffRegistered = true;
        } else if (!lockScreen && screenOffRegistered) {
            unregisterReceiver(screenOffReceiver);
            screenOffRegistered = false;
        }
    }

    @Override
    public void onDestroy() {
        if (screenOffRegistered) {
            unregisterReceiver(screenOffReceiver);
            screenOffRegistered = false;
        }
        // The app is quitting (or the system ends the service): playback ends with it.
        PlayerManager.getInstance().saveState();
        PlayerManager.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

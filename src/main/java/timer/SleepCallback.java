package timer;

import app.config.MusicPreferences;
import exit.AppExitHelper;
import player.PlayerManager;

/**
 * What the sleep timer does when its time is up: the end action chosen on the sleep screen
 * ({@link MusicPreferences#getSleepOperation()}: 0 stops playing, any other value exits the
 * player). With the "after the current song" switch on
 * ({@link MusicPreferences#isSleepOptionSelected()}) and a song playing, the action waits for
 * that song to end.
 */
public class SleepCallback implements Runnable {

    /** Called by the timer at its end. */
    @Override
    public void run() {
        PlayerManager player = PlayerManager.getInstance();
        if (MusicPreferences.getInstance().isSleepOptionSelected() && player.isPlaying()) {
            player.setSleepPending(this);
        } else {
            perform();
        }
    }

    /** Does the end action now. */
    public void perform() {
        PlayerManager player = PlayerManager.getInstance();
        player.sleepFinished();
        if (MusicPreferences.getInstance().getSleepOperation() == 0) {
            player.pause();
        } else {
            player.pause();
            player.saveState();
            new AppExitHelper().exit();
        }
    }
}

package player;

import android.content.Context;
import android.content.Intent;

import util.ApplicationProvider;

/**
 * Tells the running playback service that a setting it follows has changed (e.g. the lock
 * screen was turned off), so it takes up the new value.
 */
public class PlaybackController {

    /** The service's action for "settings changed". */
    public static final String ACTION_SETTINGS_CHANGED = "player.action.SETTINGS_CHANGED";

    private static volatile PlaybackController instance;

    private PlaybackController() {
    }

    public static PlaybackController getInstance() {
        if (instance == null) {
            synchronized (PlaybackController.class) {
                if (instance == null) {
                    instance = new PlaybackController();
                }
            }
        }
        return instance;
    }

    /** Passes the change on to the service while music plays; otherwise the next play's start brings it. */
    public void notifyChanged() {
        if (!PlayerManager.getInstance().isPlaying()) {
            return;
        }
        Context context = ApplicationProvider.getInstance().getApplication();
        context.startService(new Intent(context, PlaybackService.class).setAction(ACTION_SETTINGS_CHANGED));
    }
}

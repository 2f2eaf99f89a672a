package app.mode;

import android.content.Context;

import audio.mp3.free.music.player.R;
import mode.PlayMode;
import player.PlayerManager;
import util.ApplicationProvider;

/**
 * What the play-mode buttons show and where they lead: each mode's icon and name, and the mode a
 * tap switches to.
 */
public final class PlayModeHelper {

    private PlayModeHelper() {
    }

    /** The icon of the mode. */
    public static int getIconRes(PlayMode mode) {
        switch (mode) {
            case REPEAT_ONE:
                return R.drawable.vector_play_mode_repeat_one;
            case SHUFFLE:
                return R.drawable.vector_play_mode_shuffle;
            default:
                return R.drawable.vector_play_mode_loop_all;
        }
    }

    /** The mode's name; with no context given, the application's is used. */
    public static String getName(Context context, PlayMode mode) {
        if (context == null) {
            context = ApplicationProvider.getInstance().getApplication();
        }
        switch (mode) {
            case REPEAT_ONE:
                return context.getString(R.string.play_mode_repeat_one);
            case SHUFFLE:
                return context.getString(R.string.play_mode_shuffle);
            default:
                return context.getString(R.string.play_mode_loop_all);
        }
    }

    /** The mode that follows the player's current one (what the mode button sets). */
    public static PlayMode getNextMode() {
        return PlayerManager.getInstance().getPlayMode().next();
    }
}

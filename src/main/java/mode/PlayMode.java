package mode;

/**
 * The order in which the player moves through its queue. The code of each mode is what
 * {@link app.config.MusicPreferences#getPlayMode()} stores (1, looping the whole queue, is the
 * default there).
 */
public enum PlayMode {

    /** Plays the current song again and again. */
    REPEAT_ONE(0),
    /** Plays the queue in order and starts over after the last song. */
    LOOP_ALL(1),
    /** Plays the queue in random order. */
    SHUFFLE(2);

    private final int code;

    PlayMode(int code) {
        this.code = code;
    }

    /** The stored code of this mode. */
    public int getCode() {
        return code;
    }

    public boolean isShuffle() {
        return this == SHUFFLE;
    }

    /** The mode the mode button switches to: loop all, then shuffle, then repeat one. */
    public PlayMode next() {
        switch (this) {
            case LOOP_ALL:
                return SHUFFLE;
            case SHUFFLE:
                return REPEAT_ONE;
            default:
                return LOOP_ALL;
        }
    }

    /** The mode with this stored code; an unknown code gives the default, {@link #LOOP_ALL}. */
    public static PlayMode fromCode(int code) {
        for (PlayMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        return LOOP_ALL;
    }
}

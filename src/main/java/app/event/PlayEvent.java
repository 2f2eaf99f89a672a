package app.event;

/**
 * A playback notice posted through the player's event bus: what happened ({@code action}; 0 when
 * the play queue was reordered by hand) and a value that goes with it.
 */
public class PlayEvent {
    private final int action;
    private final int value;

    public PlayEvent(int action, int value) {
        this.action = action;
        this.value = value;
    }

    public int getAction() {
        return action;
    }

    public int getValue() {
        return value;
    }
}

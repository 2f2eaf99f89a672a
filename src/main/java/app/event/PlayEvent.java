package app.event;

/**
 * A playback notice posted through the player's event bus; the queue screen posts it (action 0,
 * value 0) when the play queue was reordered by hand. No screen reads its details.
 */
public class PlayEvent {

    public PlayEvent(int action, int value) {
    }
}

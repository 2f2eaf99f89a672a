package event;

/**
 * Tells song lists that a list's content or order changed. The type says which change it was,
 * so a sender can recognise and skip its own event (type 1: a song list saved its new order).
 */
public class ListEvent {
    private final int type;

    public ListEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}

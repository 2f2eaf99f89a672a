package permission;

/**
 * One permission the app may need from the system or the launcher, as {@link ShortcutManager}
 * found it: whether it is granted, and the name the system's settings show for it.
 */
public class ShortcutPermission {

    /** The permission is granted. */
    public static final int STATE_GRANTED = 0;
    /** The permission is known to be refused. */
    public static final int STATE_DENIED = 1;
    /** The system does not tell; the request may or may not succeed. */
    public static final int STATE_UNKNOWN = 2;

    private final int state;
    private final String label;

    public ShortcutPermission(int state, String label) {
        this.state = state;
        this.label = label;
    }

    /** One of the STATE_* codes. */
    public int getState() {
        return state;
    }

    /** The permission's name as the settings screen shows it. */
    public String getLabel() {
        return label;
    }
}

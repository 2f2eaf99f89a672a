package app.event;

/**
 * Tells the player controls that the "swipe to change songs" setting was switched, so their song
 * pagers follow it.
 */
public class SlidingSwitchEvent {
    private final boolean enabled;

    public SlidingSwitchEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

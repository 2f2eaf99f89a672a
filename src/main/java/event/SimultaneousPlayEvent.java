package event;

/**
 * Tells listeners that the "simultaneous play" setting (preference "simultaneous_play") was
 * switched from the resume-play dialog.
 */
public class SimultaneousPlayEvent {
    private final boolean enabled;

    public SimultaneousPlayEvent(boolean enabled) {
        this.enabled = enabled;
    }

    /** The setting's new value. */
    public boolean isEnabled() {
        return enabled;
    }
}

package event;

/**
 * Tells screens that the "show hidden folders" setting changed, so they show or hide the
 * hidden-folders entry and reload what the setting filters.
 */
public class HiddenFolderEvent {
    private final boolean shown;

    public HiddenFolderEvent(boolean shown) {
        this.shown = shown;
    }

    /** Whether hidden folders are now shown. */
    public boolean isShown() {
        return shown;
    }
}

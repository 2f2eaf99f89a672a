package app.event;

/**
 * Tells the lyric views which lyric display settings changed, so each re-reads only those from
 * the preferences. Sent by the lyric settings dialog with one flag set; a view that is built
 * applies the stored settings by passing itself an event with the flags it needs.
 */
public class LyricStyleEvent {
    private final boolean textSizeChanged;
    private final boolean textColorChanged;
    private final boolean autoScrollChanged;
    private final boolean alignChanged;
    private final boolean typefaceChanged;

    public LyricStyleEvent(boolean textSizeChanged, boolean textColorChanged,
                           boolean autoScrollChanged, boolean alignChanged,
                           boolean typefaceChanged) {
        this.textSizeChanged = textSizeChanged;
        this.textColorChanged = textColorChanged;
        this.autoScrollChanged = autoScrollChanged;
        this.alignChanged = alignChanged;
        this.typefaceChanged = typefaceChanged;
    }

    public boolean isTextSizeChanged() {
        return textSizeChanged;
    }

    public boolean isTextColorChanged() {
        return textColorChanged;
    }

    public boolean isAutoScrollChanged() {
        return autoScrollChanged;
    }

    public boolean isAlignChanged() {
        return alignChanged;
    }

    public boolean isTypefaceChanged() {
        return typefaceChanged;
    }
}

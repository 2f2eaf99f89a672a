package adapter;

/**
 * Told by the selectable list adapters ({@link MusicAdapter}, {@link MusicSetAdapter}) whenever
 * their selection changes, so the screen can update its title, its select-all box and the
 * buttons that need a selection.
 */
public interface SelectionListener {

    /** The selection changed; {@code count} rows are selected now. */
    void onSelectionChanged(int count);
}

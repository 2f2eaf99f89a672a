package drag;

/**
 * The adapter side of drag-to-reorder: told each step of a drag, it swaps the two rows in its
 * data. {@link DragCallback} then tells the RecyclerView the row moved.
 */
public interface DragAdapter {

    /** The row at adapter position {@code fromPosition} was dragged onto {@code toPosition}. */
    void onItemMove(int fromPosition, int toPosition);
}

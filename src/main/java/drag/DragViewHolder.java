package drag;

/**
 * The row side of drag-to-reorder: a row is told when it is picked up and when it is let go
 * (the place where a list saves its new order and restores the row's look).
 */
public interface DragViewHolder {

    /** The row was picked up for a drag. */
    void onItemSelected();

    /** The drag of this row ended. */
    void onItemClear();
}

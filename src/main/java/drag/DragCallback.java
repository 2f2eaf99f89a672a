package drag;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The {@link ItemTouchHelper} callback of the reorderable lists. Rows move by drag (up and down;
 * in grids also sideways); the adapter, a {@link DragAdapter}, swaps its data and the rows, a
 * {@link DragViewHolder}, are told when a drag starts and ends. A {@link PositionFilter} keeps
 * fixed rows (headers, leading rows) in place.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    /** Says which adapter positions may be dragged and dropped onto. */
    public interface PositionFilter {
        boolean isDraggable(int position);
    }

    private final PositionFilter filter;
    private boolean longPressDragEnabled = true;
    private boolean swipeEnabled;

    /** {@code filter} may be null: then every row can be dragged. */
    public DragCallback(PositionFilter filter) {
        this.filter = filter;
    }

    /** Whether a long press starts a drag; off, drags start only by ItemTouchHelper.startDrag. */
    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    /** Whether rows can be swiped sideways; off by default. */
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    private boolean isDraggable(int position) {
        return position != RecyclerView.NO_POSITION && (filter == null || filter.isDraggable(position));
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        if (!isDraggable(viewHolder.getAdapterPosition())) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        int swipeFlags = swipeEnabled ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        // A fixed row is no drop target either, so it keeps its place.
        if (!isDraggable(from) || !isDraggable(to)) {
            return false;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof DragAdapter)) {
            return false;
        }
        // Steps are between neighbouring rows, where the adapters' swap equals a move.
        ((DragAdapter) adapter).onItemMove(from, to);
        adapter.notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // No list removes rows by swipe: the row is put back in place.
        RecyclerView.Adapter adapter = viewHolder.getBindingAdapter();
        int position = viewHolder.getAdapterPosition();
        if (adapter != null && position != RecyclerView.NO_POSITION) {
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DragViewHolder) {
            ((DragViewHolder) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragViewHolder) {
            ((DragViewHolder) viewHolder).onItemClear();
        }
    }
}

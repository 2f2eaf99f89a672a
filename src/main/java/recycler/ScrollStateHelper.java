package recycler;

import android.graphics.Point;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps a list's scroll position across a change of its layout manager (a new manager starts at
 * the top).
 */
public final class ScrollStateHelper {

    private ScrollStateHelper() {
    }

    /**
     * The current position: x is the adapter position of the first item shown, y how far that
     * item's top sits from the top of the list (zero or negative once it is scrolled partly out).
     * Null when the list shows no item.
     */
    public static Point save(RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getChildCount() == 0) {
            return null;
        }
        View first = recyclerView.getChildAt(0);
        int position = recyclerView.getChildAdapterPosition(first);
        if (position == RecyclerView.NO_POSITION) {
            return null;
        }
        return new Point(position, first.getTop() - recyclerView.getPaddingTop());
    }

    /**
     * Scrolls back to a position from {@link #save(RecyclerView)}; does nothing for null.
     * Layout managers without offsets only bring the item into view.
     */
    public static void restore(RecyclerView recyclerView, Point point) {
        if (recyclerView == null || point == null) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(point.x, point.y);
        } else if (manager != null) {
            manager.scrollToPosition(point.x);
        }
    }
}

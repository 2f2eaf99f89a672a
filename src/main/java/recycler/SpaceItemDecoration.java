package recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of list and grid items: every item gets {@code horizontal} on its left and right and
 * {@code vertical} above and below (so neighbours are twice that apart); the lists whose parent
 * keeps the same padding get even gaps all round. {@link #setSpace(int)} adds room after the last
 * item instead, so a floating button at the list's end does not cover it.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontal;
    private final int vertical;
    private int endSpace;

    /** No space around items; see {@link #setSpace(int)}. */
    public SpaceItemDecoration() {
        this(0, 0);
    }

    /** {@code space} on every side of each item. */
    public SpaceItemDecoration(int space) {
        this(space, space);
    }

    public SpaceItemDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    /** Room after the last item (below it, or after it in a horizontal list); returns this. */
    public SpaceItemDecoration setSpace(int space) {
        this.endSpace = space;
        return this;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(horizontal, vertical, horizontal, vertical);
        if (endSpace == 0) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && position == state.getItemCount() - 1) {
            RecyclerView.LayoutManager manager = parent.getLayoutManager();
            boolean horizontalList = manager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
            if (horizontalList) {
                outRect.right += endSpace;
            } else {
                outRect.bottom += endSpace;
            }
        }
    }
}

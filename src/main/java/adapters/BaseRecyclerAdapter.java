package adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the song and album list adapters. Each says how tall its rows of a view type are
 * ({@link #getItemHeight(int)}), so the list's index bar can work out scroll offsets without
 * laying rows out.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Height in pixels of a row of {@code viewType}. */
    protected abstract int getItemHeight(int viewType);

    /** Height in pixels of the row at {@code position}. */
    public int getItemHeightAt(int position) {
        return getItemHeight(getItemViewType(position));
    }
}

package adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the song and album list adapters. Each says how tall its rows of a view type are
 * ({@link #getItemHeight(int)}).
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Height in pixels of a row of {@code viewType}. */
    protected abstract int getItemHeight(int viewType);
}

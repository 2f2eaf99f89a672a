package recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of list adapters whose rows are grouped under section headers; its {@link BaseHolder} is
 * the holder type of such rows (e.g. the header row of the album list).
 */
public abstract class BaseSectionAdapter extends RecyclerView.Adapter<BaseSectionAdapter.BaseHolder> {

    /** Holder of one row of a sectioned list. */
    public static class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View itemView) {
            super(itemView);
        }
    }
}

package adapter;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

/**
 * Base of the song picker's two lists ({@link MusicAdapter} for songs, {@link FolderAdapter} for
 * folders): each keeps its own search text, so switching between them restores the filter the
 * user typed in each.
 */
public abstract class SelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final LayoutInflater inflater;
    private String searchText = "";

    protected SelectAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /** The text the list is filtered by ("" for none). */
    public String getSearchText() {
        return searchText;
    }

    /** Filters the shown rows by {@code text} (case-insensitive; null or "" shows all). */
    public void setSearchText(String text) {
        searchText = text == null ? "" : text.toLowerCase(Locale.getDefault());
        applyFilter();
        notifyDataSetChanged();
    }

    /** Rebuilds the shown rows from all rows and the search text. */
    protected abstract void applyFilter();

    /** Whether any of the fields contains the search text (always, when there is none). */
    protected boolean matchesSearch(String... fields) {
        if (searchText.isEmpty()) {
            return true;
        }
        for (String field : fields) {
            if (field != null && field.toLowerCase(Locale.getDefault()).contains(searchText)) {
                return true;
            }
        }
        return false;
    }
}

package o5;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.config.MusicSetUtil;
import audio.mp3.free.music.player.R;
import g7.HiddenFolderItem;
import g7.HiddenItem;
import g7.HiddenSetItem;
import skin.SkinViewSetter;
import skin.ThemeManager;
import util.FileNameUtils;

/**
 * The list of ActivityHiddenFoldersAdd, where the user ticks what to hide. Mode 0 offers the
 * library's folders ({@link #setFolders}): hiding one hides the folder itself, with the songs that
 * come into it later ({@link HiddenFolderItem}). Any other mode is the song mode
 * ({@link #setMusic}): the songs are offered by the folder they lie in, searchable by name and
 * path, and hiding such a set hides those songs themselves ({@link HiddenSetItem}). Ticks are
 * kept while the search text changes and cleared when the mode changes.
 */
public class HiddenSelectAdapter extends RecyclerView.Adapter<HiddenSelectAdapter.Holder> {

    /** Told the number of ticked rows whenever it changes. */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int count);
    }

    private final Activity activity;
    private final LayoutInflater inflater;
    private int mode;
    private String filterText = "";
    /** Every row of the mode, keyed by folder path, in the order shown. */
    private final Map<String, HiddenItem> allItems = new LinkedHashMap<>();
    /** The rows that match the search text. */
    private List<HiddenItem> shownItems = Collections.emptyList();
    /** The ticked rows, by folder path. */
    private final Map<String, HiddenItem> selected = new LinkedHashMap<>();
    private OnSelectionChangedListener selectionListener;

    public HiddenSelectAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setOnSelectionChanged(OnSelectionChangedListener listener) {
        this.selectionListener = listener;
    }

    /** 0 for the folder mode, anything else for the song mode. */
    public int getMode() {
        return mode;
    }

    /**
     * Switches to {@code mode} with {@code text} as the search text (lower case, "" for none).
     * The rows of the new mode come with the next {@link #setFolders}/{@link #setMusic}.
     */
    public void setFilter(int mode, String text) {
        if (mode != this.mode) {
            this.mode = mode;
            allItems.clear();
            clearSelection();
        }
        filter(text);
    }

    /** Shows only the rows whose name or path contains {@code text} (lower case). */
    public void filter(String text) {
        filterText = text == null ? "" : text;
        List<HiddenItem> list = new ArrayList<>();
        for (HiddenItem item : allItems.values()) {
            MusicSet set = setOf(item);
            if (filterText.isEmpty() || contains(set.getName(), filterText) || contains(set.getPath(), filterText)) {
                list.add(item);
            }
        }
        shownItems = list;
        notifyDataSetChanged();
    }

    private static boolean contains(String value, String text) {
        return value != null && value.toLowerCase().contains(text);
    }

    /** The library's folders (folder sets), for the folder mode. */
    public void setFolders(List<MusicSet> folders) {
        allItems.clear();
        if (folders != null) {
            for (MusicSet folder : folders) {
                allItems.put(keyOf(folder), new HiddenFolderItem(folder));
            }
        }
        onItemsChanged();
    }

    /** The library's songs, for the song mode: they are offered by folder, sorted by path. */
    public void setMusic(List<Music> musics) {
        Map<String, Integer> counts = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (musics != null) {
            for (Music music : musics) {
                String folder = FileNameUtils.getParentPath(music.getPath());
                if (folder != null && !folder.isEmpty()) {
                    Integer count = counts.get(folder);
                    counts.put(folder, count == null ? 1 : count + 1);
                }
            }
        }
        allItems.clear();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            MusicSet set = new MusicSet(MusicSet.FOLDER, entry.getKey(), entry.getValue());
            set.setPath(entry.getKey());
            allItems.put(entry.getKey(), new HiddenSetItem(set));
        }
        onItemsChanged();
    }

    /** Drops ticks of rows that are gone, then shows the rows with the current search text. */
    private void onItemsChanged() {
        int before = selected.size();
        selected.keySet().retainAll(allItems.keySet());
        for (Map.Entry<String, HiddenItem> entry : selected.entrySet()) {
            entry.setValue(allItems.get(entry.getKey()));
        }
        filter(filterText);
        if (selected.size() != before) {
            notifySelectionChanged();
        }
    }

    /** The ticked rows, in list order. */
    public List<HiddenItem> getSelectedItems() {
        return new ArrayList<>(selected.values());
    }

    private void clearSelection() {
        if (!selected.isEmpty()) {
            selected.clear();
            notifySelectionChanged();
        }
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected.size());
        }
    }

    private static MusicSet setOf(HiddenItem item) {
        return item instanceof HiddenFolderItem ? ((HiddenFolderItem) item).getFolder() : ((HiddenSetItem) item).getMusicSet();
    }

    /** A folder set's path (its name when it has no path). */
    private static String keyOf(MusicSet folder) {
        return folder.getPath() != null ? folder.getPath() : folder.getName();
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_hidden_select, parent, false);
        ThemeManager.getInstance().applyTheme(view, SkinViewSetter.of(activity));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        HiddenItem item = shownItems.get(position);
        MusicSet set = setOf(item);
        String path = keyOf(set);
        holder.item = item;
        holder.title.setText(MusicSetUtil.getSetDisplayName(set));
        holder.extra.setText(path + " · " + MusicSetUtil.formatSongCount(set.getMusicCount()));
        holder.box.setSelected(selected.containsKey(path));
    }

    /** One row; a tap ticks or unticks it. */
    public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView extra;
        final ImageView box;
        HiddenItem item;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.hidden_select_title);
            extra = itemView.findViewById(R.id.hidden_select_extra);
            box = itemView.findViewById(R.id.hidden_select_box);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (item == null) {
                return;
            }
            String key = keyOf(setOf(item));
            if (selected.remove(key) == null) {
                selected.put(key, item);
            }
            box.setSelected(selected.containsKey(key));
            notifySelectionChanged();
        }
    }
}

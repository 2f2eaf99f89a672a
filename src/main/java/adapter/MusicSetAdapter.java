package adapter;

import android.annotation.SuppressLint;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.config.MusicPreferences;
import app.config.MusicSetUtil;
import artwork.MusicSetIcons;
import audio.mp3.free.music.player.R;
import data.BackgroundTask;
import data.MusicManager;
import drag.DragAdapter;
import drag.DragViewHolder;
import event.RefreshEvent;
import image.AlbumArtLoader;
import player.PlayerManager;
import skin.SkinViewSetter;
import skin.ThemeManager;

/**
 * The playlists of the playlist multi-select screen (favourites, the automatic lists and the
 * user's playlists): a tap ticks or unticks a row, and the screen is told through its
 * {@link SelectionListener}. While the playlists are in their own order ("default" sort), the
 * user's playlists (ids above 1) can be dragged into a new order, which is saved (and the playlist tab reloads); the
 * favourites and the automatic lists stay where they are.
 */
public class MusicSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragAdapter {

    private final LayoutInflater inflater;
    private final List<MusicSet> items = new ArrayList<>();
    private final Set<MusicSet> selected = new HashSet<>();
    private SelectionListener selectionListener;
    private ItemTouchHelper touchHelper;
    private boolean orderChanged;

    public MusicSetAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /** The drag helper attached to the list, so a row's handle can start a drag. */
    public void attachDragHelper(MusicRecyclerView recyclerView, ItemTouchHelper helper) {
        this.touchHelper = helper;
    }

    public void setItems(List<MusicSet> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selected.retainAll(new HashSet<>(items));
        notifyDataSetChanged();
        notifySelection();
    }

    /** The rows in their current order (drags included). */
    public List<MusicSet> getItems() {
        return new ArrayList<>(items);
    }

    /** Ticks these rows (a selection restored after recreation). */
    public void setSelected(List<MusicSet> list) {
        selected.clear();
        if (list != null) {
            for (MusicSet set : list) {
                if (items.contains(set)) {
                    selected.add(set);
                }
            }
        }
        notifyDataSetChanged();
        notifySelection();
    }

    /** The ticked playlists, in list order. */
    public List<MusicSet> getSelected() {
        List<MusicSet> result = new ArrayList<>();
        for (MusicSet set : items) {
            if (selected.contains(set)) {
                result.add(set);
            }
        }
        return result;
    }

    public boolean isAllSelected() {
        return !items.isEmpty() && selected.size() == items.size();
    }

    public void selectAll(boolean select) {
        selected.clear();
        if (select) {
            selected.addAll(items);
        }
        notifyDataSetChanged();
        notifySelection();
    }

    public void clearSelection() {
        selectAll(false);
    }

    /** Only the user's own playlists (ids above 1) can be deleted; true when one is ticked. */
    public boolean canDelete() {
        for (MusicSet set : selected) {
            if (set.getId() > 1) {
                return true;
            }
        }
        return false;
    }

    /** Takes deleted playlists out of the list and the selection. */
    public void removeItems(List<MusicSet> sets) {
        items.removeAll(sets);
        selected.removeAll(sets);
        notifyDataSetChanged();
        notifySelection();
    }

    /** New song counts, by set id. */
    public void updateCounts(SparseIntArray counts) {
        if (counts == null) {
            return;
        }
        for (MusicSet set : items) {
            int index = counts.indexOfKey(set.getId());
            if (index >= 0) {
                set.setMusicCount(counts.valueAt(index));
            }
        }
        notifyDataSetChanged();
    }

    /** A playlist changed elsewhere (renamed): its row shows the new state. */
    public void updateItem(MusicSet set) {
        if (set == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == set.getId()) {
                items.get(i).copyFrom(set);
                notifyItemChanged(i);
                return;
            }
        }
    }

    /** Whether the row at {@code position} may be dragged or dropped onto. */
    public boolean isDraggable(int position) {
        return position >= 0 && position < items.size() && items.get(position).getId() > 1
                && "default".equals(MusicPreferences.getInstance().getString("playlist_sort", "default"));
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        orderChanged = true;
    }

    /** Saves the playlists' new order once a drag has ended, and lets the lists reload. */
    private void saveOrder() {
        if (!orderChanged) {
            return;
        }
        orderChanged = false;
        List<MusicSet> list = new ArrayList<>(items);
        BackgroundTask.execute(() -> {
            MusicManager.getInstance().savePlaylistOrder(list);
            // The playlist tab reloads in the new order.
            PlayerManager.getInstance().postEvent(new RefreshEvent());
        });
    }

    private void notifySelection() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.activity_music_set_edit_item, parent, false);
        ThemeManager.getInstance().applyTheme(view, SkinViewSetter.of(inflater.getContext()));
        return new SetHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((SetHolder) holder).bind(items.get(position));
    }


    private class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragViewHolder {
        private final View selectBox;
        private final ImageView albumView;
        private final TextView titleView;
        private final TextView countView;
        private final View dragView;
        private MusicSet set;

        @SuppressLint("ClickableViewAccessibility")
        SetHolder(View itemView) {
            super(itemView);
            selectBox = itemView.findViewById(R.id.music_item_select);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            countView = itemView.findViewById(R.id.music_item_artist);
            dragView = itemView.findViewById(R.id.music_item_drag);
            selectBox.setClickable(false);
            itemView.setOnClickListener(this);
            dragView.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchHelper != null
                        && isDraggable(getAdapterPosition())) {
                    touchHelper.startDrag(this);
                }
                return false;
            });
        }

        void bind(MusicSet set) {
            this.set = set;
            titleView.setText(set.getName());
            countView.setText(MusicSetUtil.formatSongCount(set.getMusicCount()));
            AlbumArtLoader.load(albumView, set, MusicSetIcons.getIcon(set.getId(), false));
            selectBox.setSelected(selected.contains(set));
            dragView.setVisibility(isDraggable(items.indexOf(set)) ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (set == null) {
                return;
            }
            if (!selected.remove(set)) {
                selected.add(set);
            }
            selectBox.setSelected(selected.contains(set));
            notifySelection();
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
            saveOrder();
        }
    }
}

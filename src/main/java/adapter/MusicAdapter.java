package adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SelectBox;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.config.MusicPreferences;
import audio.mp3.free.music.player.R;
import data.BackgroundTask;
import data.MusicManager;
import drag.DragAdapter;
import drag.DragCallback;
import drag.DragViewHolder;
import event.ListEvent;
import image.AlbumArtLoader;
import player.MusicSetHelper;
import player.PlayerManager;
import skin.SkinViewSetter;
import skin.ThemeManager;
import util.DurationFormatter;

/**
 * The songs of the multi-select screens (batch edit, removed songs, the song picker): a tap on a
 * row ticks or unticks it, and the screen is told of each change through its
 * {@link SelectionListener}. Songs already in the target playlist (see
 * {@link #setExistingMusics}) show ticked and cannot be chosen again. Built with
 * {@code sortable} for a playlist in its own ("custom") order, rows can be dragged by their
 * handle, and the new order is saved to the playlist.
 */
public class MusicAdapter extends SelectAdapter implements DragAdapter {

    /** ListEvent type: a playlist's order was changed in the batch editor. */
    private static final int LIST_EVENT_ORDER_EDITED = 2;

    private final MusicSet musicSet;
    private final boolean sortable;
    private ItemTouchHelper touchHelper;

    /** Every song given, and the ones the search text lets through, in list order. */
    private final List<Music> musics = new ArrayList<>();
    private final List<Music> shownMusics = new ArrayList<>();
    private final Set<Music> selected = new LinkedHashSet<>();
    private final Set<Music> existing = new HashSet<>();
    private Music initialMusic;
    /** The sort style of the list; by size, date or duration the row shows that value. */
    private String sortStyle;
    private SelectionListener selectionListener;
    private boolean orderChanged;

    /** A plain picker list (no set, no dragging). */
    public MusicAdapter(LayoutInflater inflater) {
        this(null, inflater, null, false);
    }

    /**
     * {@code musicSet}: the set the songs come from (may be null); {@code sortable}: the set is a
     * playlist whose songs may be reordered by drag in {@code recyclerView}.
     */
    public MusicAdapter(MusicRecyclerView recyclerView, LayoutInflater inflater, MusicSet musicSet, boolean sortable) {
        super(inflater);
        this.musicSet = musicSet;
        this.sortable = sortable && musicSet != null;
        if (this.sortable && recyclerView != null) {
            // Drags start from the row's handle only, so a long press does not fight the tap.
            DragCallback callback = new DragCallback(position -> isDragEnabled());
            callback.setLongPressDragEnabled(false);
            touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /** The song the editor was opened on: it starts ticked once the list holds it. */
    public void setInitialMusic(Music music) {
        this.initialMusic = music;
    }

    /**
     * Replaces the songs; ticks of songs still in the list stay. The picker (no set) keeps every
     * tick, so songs ticked in one folder or list go on to the next.
     */
    public void setMusics(List<Music> list) {
        musics.clear();
        if (list != null) {
            musics.addAll(list);
        }
        if (musicSet != null) {
            selected.retainAll(new HashSet<>(musics));
        }
        if (initialMusic != null) {
            int index = musics.indexOf(initialMusic);
            if (index >= 0) {
                selected.add(musics.get(index));
                initialMusic = null;
            }
        }
        applyFilter();
        notifyDataSetChanged();
        notifySelection();
    }

    /** Replaces the songs, shown with the extra value of {@code sortStyle} (may be null). */
    public void setMusics(List<Music> list, String sortStyle) {
        this.sortStyle = sortStyle;
        setMusics(list);
    }

    /** Songs already in the target playlist: shown ticked, not selectable. */
    public void setExistingMusics(List<Music> list) {
        existing.clear();
        if (list != null) {
            existing.addAll(list);
        }
        selected.removeAll(existing);
        notifyDataSetChanged();
        notifySelection();
    }

    /** The songs shown (after the search filter). */
    public List<Music> getMusicList() {
        return shownMusics;
    }

    /** The ticked songs, in list order, then those ticked in other lists, in the order ticked. */
    public Set<Music> getSelectedMusics() {
        Set<Music> result = new LinkedHashSet<>();
        for (Music music : musics) {
            if (selected.contains(music)) {
                result.add(music);
            }
        }
        result.addAll(selected);
        return result;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    /** Whether every selectable song shown is ticked (false for an empty list). */
    public boolean isAllSelected() {
        boolean any = false;
        for (Music music : shownMusics) {
            if (existing.contains(music)) {
                continue;
            }
            if (!selected.contains(music)) {
                return false;
            }
            any = true;
        }
        return any;
    }

    /** Ticks (or unticks) every selectable song shown. */
    public void selectAll(boolean select) {
        for (Music music : shownMusics) {
            if (existing.contains(music)) {
                continue;
            }
            if (select) {
                selected.add(music);
            } else {
                selected.remove(music);
            }
        }
        notifyDataSetChanged();
        notifySelection();
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
        notifySelection();
    }

    @Override
    protected void applyFilter() {
        shownMusics.clear();
        for (Music music : musics) {
            if (matchesSearch(music.getTitle(), music.getArtist(), music.getAlbum())) {
                shownMusics.add(music);
            }
        }
    }

    private void notifySelection() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selected.size());
        }
    }

    private void toggle(Music music) {
        if (existing.contains(music)) {
            return;
        }
        if (!selected.remove(music)) {
            selected.add(music);
        }
        notifySelection();
    }

    /** Drags only in the playlist's own order and on the whole list (no search text). */
    private boolean isDragEnabled() {
        return sortable && getSearchText().isEmpty()
                && "custom".equals(MusicPreferences.getInstance().getSortStyle(musicSet.getId()));
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Unfiltered, the shown rows are all rows in the same order.
        Collections.swap(shownMusics, fromPosition, toPosition);
        Collections.swap(musics, fromPosition, toPosition);
        orderChanged = true;
    }

    /** Saves the playlist's new order once a drag has ended. */
    private void saveOrder() {
        if (!orderChanged) {
            return;
        }
        orderChanged = false;
        List<Music> list = new ArrayList<>(musics);
        int setId = musicSet.getId();
        BackgroundTask.execute(() -> {
            MusicManager.getInstance().saveOrder(list, setId);
            // The playlist's own song list reloads in the new order (it skips only type 1, its own).
            PlayerManager.getInstance().postEvent(new ListEvent(LIST_EVENT_ORDER_EDITED));
        });
    }

    @Override
    public int getItemCount() {
        return shownMusics.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.activity_music_edit_item, parent, false);
        ThemeManager.getInstance().applyTheme(view, SkinViewSetter.of(inflater.getContext()));
        return new MusicHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((MusicHolder) holder).bind(shownMusics.get(position));
    }


    private class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragViewHolder {
        private final SelectBox selectBox;
        private final ImageView albumView;
        private final TextView titleView;
        private final TextView artistView;
        private final TextView extraView;
        private final ImageView dragView;
        private Music music;

        @SuppressLint("ClickableViewAccessibility")
        MusicHolder(View itemView) {
            super(itemView);
            selectBox = itemView.findViewById(R.id.music_item_select);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            extraView = itemView.findViewById(R.id.music_item_extra);
            dragView = itemView.findViewById(R.id.music_item_drag);
            // The row takes the tap; the box only shows the state.
            selectBox.setClickable(false);
            itemView.setOnClickListener(this);
            dragView.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchHelper != null && isDragEnabled()) {
                    touchHelper.startDrag(this);
                }
                return false;
            });
        }

        void bind(Music music) {
            this.music = music;
            boolean isExisting = existing.contains(music);
            selectBox.setSelected(isExisting || selected.contains(music));
            itemView.setAlpha(isExisting ? 0.5f : 1f);
            AlbumArtLoader.load(albumView, music);
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            String extra = null;
            if ("size".equals(sortStyle)) {
                extra = MusicSetHelper.formatSize(extraView.getContext(), music.getSize());
            } else if ("date".equals(sortStyle)) {
                extra = DurationFormatter.formatDate(music.getDateAdded(), "yyyy-MM-dd");
            } else if ("duration".equals(sortStyle)) {
                extra = DurationFormatter.format(music.getDuration());
            }
            extraView.setText(extra);
            extraView.setVisibility(extra == null ? View.GONE : View.VISIBLE);
            dragView.setVisibility(isDragEnabled() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (music == null || existing.contains(music)) {
                return;
            }
            toggle(music);
            selectBox.setSelected(selected.contains(music));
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

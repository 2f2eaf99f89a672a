package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.config.MusicSetUtil;
import app.dialog.PlaylistNameDialog;
import artwork.MusicSetIcons;
import audio.mp3.free.music.player.R;
import image.AlbumArtLoader;
import skin.SkinViewSetter;
import skin.ThemeManager;
import util.ConnectivityUtil;

/**
 * The playlists to add songs to ("add to playlist"): a first row that makes a new playlist, then
 * favourites and the user's playlists, each ticked or unticked by a tap. A playlist that already
 * holds every chosen song (extra "disabled") shows ticked and dimmed and cannot be chosen. The
 * screen is told the number of chosen playlists, to enable its confirm button.
 */
public class PlaylistSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told whenever the number of chosen playlists changes. */
    public interface SelectListener {
        void updateConfirmState(int selectedCount);
    }

    private static final int TYPE_NEW = 0;
    private static final int TYPE_SET = 1;

    private final LayoutInflater inflater;
    private final List<MusicSet> items = new ArrayList<>();
    private final Set<MusicSet> selected = new HashSet<>();
    private SelectListener listener;

    public PlaylistSelectAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
    }

    /** Replaces the playlists; chosen ones still listed (and not disabled) stay chosen. */
    public void setItems(List<MusicSet> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        Set<MusicSet> keep = new HashSet<>();
        for (MusicSet set : items) {
            if (selected.contains(set) && !isDisabled(set)) {
                keep.add(set);
            }
        }
        // Chosen before the list arrived (restored, or just made): kept until the list knows them.
        if (!items.isEmpty()) {
            selected.retainAll(keep);
        }
        notifyDataSetChanged();
        notifySelection();
    }

    /** The chosen playlists, in list order. */
    public Set<MusicSet> getSelected() {
        Set<MusicSet> result = new LinkedHashSet<>();
        for (MusicSet set : items) {
            if (selected.contains(set)) {
                result.add(set);
            }
        }
        for (MusicSet set : selected) {
            result.add(set);
        }
        return result;
    }

    /** Chooses these playlists (a choice restored after recreation). */
    public void restoreSelected(Set<MusicSet> sets) {
        selected.clear();
        if (sets != null) {
            selected.addAll(sets);
        }
        notifyDataSetChanged();
        notifySelection();
    }

    /** Chooses one more playlist (one just made from the first row; listed last until a reload). */
    public void addSelected(MusicSet set) {
        if (set != null) {
            if (!items.contains(set)) {
                items.add(set);
            }
            selected.add(set);
            notifyDataSetChanged();
            notifySelection();
        }
    }

    private static boolean isDisabled(MusicSet set) {
        return "disabled".equals(set.getExtra());
    }

    private void notifySelection() {
        if (listener != null) {
            listener.updateConfirmState(selected.size());
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_NEW : TYPE_SET;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_NEW) {
            View view = inflater.inflate(R.layout.activity_playlist_select_header, parent, false);
            ThemeManager.getInstance().applyTheme(view, SkinViewSetter.of(inflater.getContext()));
            view.setOnClickListener(v -> {
                if (ConnectivityUtil.isConnected() && v.getContext() instanceof FragmentActivity) {
                    // Mode 0: the dialog hands the new playlist back to the picker, chosen.
                    PlaylistNameDialog.withTarget(0).show(((FragmentActivity) v.getContext()).getSupportFragmentManager(), null);
                }
            });
            return new RecyclerView.ViewHolder(view) {
            };
        }
        View view = inflater.inflate(R.layout.activity_music_set_edit_item, parent, false);
        ThemeManager.getInstance().applyTheme(view, SkinViewSetter.of(inflater.getContext()));
        return new SetHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SetHolder) {
            ((SetHolder) holder).bind(items.get(position - 1));
        }
    }


    private class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final View selectBox;
        private final ImageView albumView;
        private final TextView titleView;
        private final TextView countView;
        private MusicSet set;

        SetHolder(View itemView) {
            super(itemView);
            selectBox = itemView.findViewById(R.id.music_item_select);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            countView = itemView.findViewById(R.id.music_item_artist);
            selectBox.setClickable(false);
            itemView.setOnClickListener(this);
        }

        void bind(MusicSet set) {
            this.set = set;
            boolean disabled = isDisabled(set);
            titleView.setText(set.getName());
            countView.setText(MusicSetUtil.formatSongCount(set.getMusicCount()));
            AlbumArtLoader.load(albumView, set, MusicSetIcons.getIcon(set.getId(), false));
            selectBox.setSelected(disabled || selected.contains(set));
            itemView.setAlpha(disabled ? 0.5f : 1f);
        }

        @Override
        public void onClick(View v) {
            if (set == null || isDisabled(set)) {
                return;
            }
            if (!selected.remove(set)) {
                selected.add(set);
            }
            selectBox.setSelected(selected.contains(set));
            notifySelection();
        }
    }
}

/*
 * Flattens groups of duplicate songs into one row list, each group's header followed by its songs,
 * and picks a header or song view for each row by the row object's class. Tick state is kept only
 * in the DuplicateMusicViewModel: a song row reads it when bound and a tap toggles it there. The
 * tick boxes change on screen only when rows are bound again, which refreshSelection forces for
 * every row.
 */
package adapters;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import app.player.view.DuplicateMusicViewModel;
import audio.mp3.free.music.player.R;
import image.AlbumArtLoader;
import model.DuplicateGroup;
import skin.SkinViewSetter;
import skin.ThemeManager;

/**
 * The result list of the duplicate finder (ActivityDuplicatedFinder): each group of songs with the
 * same content under a title, every song with its file path and size and a tick box. Ticks live
 * in the {@link DuplicateMusicViewModel}; a tap on a song ticks or unticks it there.
 */
public class DuplicateMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of a group header row; onCreateViewHolder uses it to pick the header layout and
     * GroupHolder.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_MUSIC = 1;

    private final LayoutInflater inflater;
    private final DuplicateMusicViewModel viewModel;
    /** The rows: a group's title (DuplicateGroup), then its songs (Music). */
    private final List<Object> rows = new ArrayList<>();

    public DuplicateMusicAdapter(LayoutInflater inflater, DuplicateMusicViewModel viewModel) {
        this.inflater = inflater;
        this.viewModel = viewModel;
    }

    /** Shows the groups of a finished scan (null for none). */
    public void setItems(List<DuplicateGroup> groups) {
        // Example: groups of 2 and 3 songs give 7 rows, header, 2 songs, header, 3 songs, so
        // positions are not group or song indexes.
        rows.clear();
        if (groups != null) {
            for (DuplicateGroup group : groups) {
                rows.add(group);
                for (int i = 0; i < group.getCount(); i++) {
                    rows.add(group.getMusic(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    /** The ticks changed in the view model: the tick boxes follow. */
    public void refreshSelection() {
        // Rebinds every row, headers included, so each song row reads its tick from the view model
        // again; nothing else here updates the boxes after a tap.
        notifyItemRangeChanged(0, rows.size());
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row object's class alone decides the type, so the order built in setItems decides
        // where headers fall.
        return rows.get(position) instanceof DuplicateGroup ? TYPE_GROUP : TYPE_MUSIC;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType == TYPE_GROUP ? R.layout.item_duplicate_header
                : R.layout.item_duplicate_music, parent, false);
        ThemeManager.getInstance().applyTheme(view, SkinViewSetter.of(inflater.getContext()));
        // The holder class matches the view type, so the instanceof check in onBindViewHolder
        // always casts the row to the right class.
        return viewType == TYPE_GROUP ? new GroupHolder(view) : new MusicHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (holder instanceof GroupHolder) {
            DuplicateGroup group = (DuplicateGroup) row;
            // Header text is the first song's title and the group size, e.g. a title and " (3)";
            // with no first song only " (3)" shows.
            Music first = group.getFirst();
            ((GroupHolder) holder).text.setText((first == null ? "" : first.getTitle()) + " (" + group.getCount() + ")");
        } else {
            ((MusicHolder) holder).bind((Music) row);
        }
    }

    private static class GroupHolder extends RecyclerView.ViewHolder {
        final TextView text;

        GroupHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.duplicate_header_text);
        }
    }

    private class MusicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView album;
        final TextView title;
        final TextView path;
        final ImageView box;
        Music music;

        MusicHolder(View itemView) {
            super(itemView);
            album = itemView.findViewById(R.id.duplicate_item_album);
            title = itemView.findViewById(R.id.duplicate_item_title);
            path = itemView.findViewById(R.id.duplicate_item_path);
            box = itemView.findViewById(R.id.duplicate_item_box);
            itemView.setOnClickListener(this);
        }

        void bind(Music music) {
            this.music = music;
            title.setText(music.getTitle());
            // Size is formatted by Formatter in the context's units, then a middle dot, then the
            // full path.
            path.setText(Formatter.formatFileSize(itemView.getContext(), music.getSize()) + " · " + music.getPath());
            AlbumArtLoader.load(album, music);
            box.setSelected(viewModel.isSelected(music));
        }

        @Override
        public void onClick(View v) {
            // music is null until the first bind. The toggle goes only to the view model; this
            // row's box changes on its next bind.
            if (music != null) {
                viewModel.setSelected(music, !viewModel.isSelected(music));
            }
        }
    }
}

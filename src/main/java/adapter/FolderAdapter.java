/*
 * Lists music folders for choosing, filtered by the search text that SelectAdapter matches. The
 * adapter keeps every folder it is given plus a filtered list in the same order. Positions, counts
 * and binding all use the filtered list. Each row shows the last part of the folder's path, its
 * song count and its artwork, and a tap hands the folder to the listener.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.config.MusicSetUtil;
import artwork.MusicSetIcons;
import audio.mp3.free.music.player.R;
import image.AlbumArtLoader;
import listener.ItemClickListener;
import skin.SkinViewSetter;
import skin.ThemeManager;
import util.FileNameUtils;

/**
 * The folder list of the song picker: one row per music folder (a set of id -6 named by its
 * path), showing the folder's name and song count. A tap hands the folder to the
 * {@link ItemClickListener}, which opens its songs for choosing.
 */
public class FolderAdapter extends SelectAdapter {

    /**
     * sets holds everything given and shownSets holds the subset that passes the search, in the
     * same order. Positions always refer to shownSets.
     */
    private final List<MusicSet> sets = new ArrayList<>();
    private final List<MusicSet> shownSets = new ArrayList<>();
    private ItemClickListener itemClickListener;

    public FolderAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Replaces the folders. */
    public void setSetList(List<MusicSet> list) {
        sets.clear();
        if (list != null) {
            sets.addAll(list);
        }
        // The filter must run before the notify, so that getItemCount already reflects the new
        // list.
        applyFilter();
        notifyDataSetChanged();
    }

    /** The folders shown (after the search filter). */
    public List<MusicSet> getSetList() {
        // Returns the live list, not a copy; its contents change at the next filter.
        return shownSets;
    }

    @Override
    protected void applyFilter() {
        shownSets.clear();
        for (MusicSet set : sets) {
            if (matchesSearch(folderName(set))) {
                shownSets.add(set);
            }
        }
    }

    /** A folder set's name is its path; the row shows the last part. */
    private static String folderName(MusicSet set) {
        // For example "/storage/music/Rock" gives "Rock". A null name gives "", and that empty
        // name is also what the search is matched against.
        return set.getName() == null ? "" : new File(set.getName()).getName();
    }

    @Override
    public int getItemCount() {
        return shownSets.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fragment_folder_list_item, parent, false);
        ThemeManager.getInstance().applyTheme(view, SkinViewSetter.of(inflater.getContext()));
        return new FolderHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((FolderHolder) holder).bind(shownSets.get(position));
    }


    private class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView albumView;
        private final TextView titleView;
        private final TextView countView;
        private MusicSet set;

        FolderHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            countView = itemView.findViewById(R.id.music_item_artist);
            // Picking a folder has no per-folder menu.
            itemView.findViewById(R.id.music_item_menu).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        void bind(MusicSet set) {
            this.set = set;
            titleView.setText(folderName(set));
            countView.setText(MusicSetUtil.formatSongCount(set.getMusicCount()));
            // The last argument is a folder icon chosen from the folder's file name.
            AlbumArtLoader.load(albumView, set, MusicSetIcons.getFolderIcon(FileNameUtils.getFileName(set.getName())));
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            if (set != null && itemClickListener != null) {
                // The position is in shownSets. It can be RecyclerView.NO_POSITION (-1) while the
                // row is being removed or rebound.
                itemClickListener.onItemClick(set, v, getAdapterPosition());
            }
        }
    }
}

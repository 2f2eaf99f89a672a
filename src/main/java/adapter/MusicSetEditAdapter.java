package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.io.File;
import java.util.ArrayList;

import app.config.MusicSetUtil;
import artwork.MusicSetIcons;
import audio.mp3.free.music.player.R;
import image.AlbumArtLoader;
import skin.ThemeManager;
import util.FileNameUtils;

/**
 * The sets (albums, artists, folders, ...) of the set multi-select screen, as a list or a grid.
 * It shows and changes the screen's own lists: a tap adds the set to, or takes it from, the
 * screen's selection, and the screen updates its title.
 */
public class MusicSetEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ActivityMusicSetEdit activity;
    private final MusicRecyclerView recyclerView;
    private final LayoutInflater inflater;
    private final ArrayList<MusicSet> musicSets;
    private final ArrayList<MusicSet> selectedSets;
    /** Grid cells instead of rows; read by the screen when the orientation changes. */
    public boolean gridMode;
    private boolean landscape;

    /** {@code musicSets} and {@code selectedSets} are the screen's lists, shown and changed in place. */
    @SuppressWarnings("unchecked")
    public MusicSetEditAdapter(ActivityMusicSetEdit activity, MusicRecyclerView recyclerView, ArrayList musicSets, ArrayList selectedSets) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.inflater = activity.getLayoutInflater();
        this.musicSets = musicSets;
        this.selectedSets = selectedSets;
    }

    public void setGridMode(boolean gridMode) {
        if (this.gridMode != gridMode) {
            this.gridMode = gridMode;
            notifyDataSetChanged();
        }
    }

    /** Landscape grids have three columns, portrait ones two. */
    public void setLandscape(boolean landscape) {
        if (this.landscape != landscape) {
            this.landscape = landscape;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return musicSets.size();
    }

    @Override
    public int getItemViewType(int position) {
        return gridMode ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType == 1 ? R.layout.activity_music_set_edit_grid_item
                : R.layout.activity_music_set_edit_item, parent, false);
        ThemeManager.getInstance().applyTheme(view, activity);
        return new SetHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((SetHolder) holder).bind(musicSets.get(position));
    }

    private class SetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final View selectBox;
        private final ImageView albumView;
        private final TextView titleView;
        private final TextView detailView;
        private MusicSet set;

        SetHolder(View itemView) {
            super(itemView);
            selectBox = itemView.findViewById(R.id.music_item_select);
            albumView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            detailView = itemView.findViewById(R.id.music_item_artist);
            // The cell takes the tap; the box only shows the state.
            selectBox.setClickable(false);
            itemView.setOnClickListener(this);
        }

        void bind(MusicSet set) {
            this.set = set;
            int icon;
            if (set.getId() == MusicSet.FOLDER) {
                // A folder set is named by its path: the last part is its name.
                titleView.setText(new File(set.getName()).getName());
                detailView.setText(MusicSetUtil.formatSongCount(set.getMusicCount()));
                icon = MusicSetIcons.getFolderIcon(FileNameUtils.getFileName(set.getName()));
            } else {
                titleView.setText(set.getName());
                detailView.setText(MusicSetUtil.getSetTitle(set));
                icon = MusicSetIcons.getIcon(set.getId(), gridMode);
            }
            if (gridMode) {
                // Square pictures: a column's width, less the cell's padding.
                int columns = landscape ? 3 : 2;
                int width = recyclerView.getWidth() - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight();
                if (width > 0) {
                    ViewGroup.LayoutParams params = albumView.getLayoutParams();
                    params.height = width / columns - itemView.getPaddingLeft() - itemView.getPaddingRight();
                    albumView.setLayoutParams(params);
                }
            }
            AlbumArtLoader.load(albumView, set, icon);
            selectBox.setSelected(selectedSets.contains(set));
        }

        @Override
        public void onClick(View v) {
            if (set == null) {
                return;
            }
            if (!selectedSets.remove(set)) {
                selectedSets.add(set);
            }
            selectBox.setSelected(selectedSets.contains(set));
            activity.updateTitle();
        }
    }
}

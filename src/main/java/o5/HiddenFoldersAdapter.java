/*
 * Turns a HiddenLoadParam into one flat list of rows: a title string followed by the hidden
 * folders, then a title followed by the hidden songs. A section and its title are left out when it
 * is empty. The view type comes from each row's class. A row's button undoes the hiding through
 * MusicManager on a background task, then calls PlayerManager.refresh on the UI thread. The
 * adapter does not change its own rows at that point; they change with the next setData.
 */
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
import java.util.List;

import app.config.MusicSetUtil;
import audio.mp3.free.music.player.R;
import data.BackgroundTask;
import data.MusicManager;
import image.AlbumArtLoader;
import player.PlayerManager;
import q8.HiddenLoadParam;
import skin.SkinViewSetter;
import skin.ThemeManager;

/**
 * The list of ActivityHiddenFolders: the hidden folders, then the hidden songs, each section under
 * its title. A row's button shows the folder or song in the library again; the open screens
 * (this one included) then reload.
 */
public class HiddenFoldersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types taken from the class of the row: String for a title, MusicSet for a folder, Music
     * for a song.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOLDER = 1;
    private static final int TYPE_MUSIC = 2;

    private final Activity activity;
    private final LayoutInflater inflater;
    /** The rows: a section title (String), a hidden folder (MusicSet) or a hidden song (Music). */
    private List<Object> rows = Collections.emptyList();

    public HiddenFoldersAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /** Shows the hidden folders and songs just loaded. */
    public void setData(HiddenLoadParam param) {
        List<Object> list = new ArrayList<>();
        // A null param gives no rows at all, and no titles either.
        List<MusicSet> folders = param == null ? null : param.getFolders();
        List<Music> musics = param == null ? null : param.getMusicList();
        // When both sections are empty the list is empty.
        if (folders != null && !folders.isEmpty()) {
            list.add(activity.getString(R.string.hidden_folders));
            list.addAll(folders);
        }
        if (musics != null && !musics.isEmpty()) {
            list.add(activity.getString(R.string.hidden_songs));
            list.addAll(musics);
        }
        rows = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        if (row instanceof MusicSet) {
            return TYPE_FOLDER;
        }
        // Any row that is neither a MusicSet nor a Music is a title, which setData only ever adds
        // as a String.
        return row instanceof Music ? TYPE_MUSIC : TYPE_HEADER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Folder and song rows share one layout; only the title row has its own.
        if (viewType == TYPE_HEADER) {
            view = inflater.inflate(R.layout.item_hidden_header, parent, false);
        } else {
            view = inflater.inflate(R.layout.item_hidden_folder, parent, false);
        }
        // The theme is applied once, when the view is made, and not again on each bind.
        ThemeManager.getInstance().applyTheme(view, SkinViewSetter.of(activity));
        return viewType == TYPE_HEADER ? new HeaderHolder(view) : new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // The holder's class follows the view type chosen in onCreateViewHolder, so the cast
        // matches the row.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).text.setText((String) row);
        } else {
            ((ItemHolder) holder).bind(row);
        }
    }

    /** Shows the folder or song again, off the main thread, then makes the open screens reload. */
    private void unhide(final Object row) {
        // The MusicManager calls run on a background task rather than on the UI thread; passing
        // false undoes the hiding.
        BackgroundTask.execute(() -> {
            if (row instanceof MusicSet) {
                MusicManager.getInstance().hideFolders(Collections.singletonList((MusicSet) row), false);
            } else {
                MusicManager.getInstance().setHidden(Collections.singletonList((Music) row), false);
            }
            // Back on the UI thread, the refresh is skipped once the activity is finishing.
            activity.runOnUiThread(() -> {
                if (!activity.isFinishing()) {
                    PlayerManager.getInstance().refresh();
                }
            });
        });
    }

    private static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView text;

        HeaderHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.hidden_header_text);
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView title;
        final TextView extra;
        Object row;

        ItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.hidden_item_icon);
            title = itemView.findViewById(R.id.hidden_item_title);
            extra = itemView.findViewById(R.id.hidden_item_extra);
            // Only the unhide button takes clicks; tapping the rest of the row does nothing.
            itemView.findViewById(R.id.hidden_item_unhide).setOnClickListener(this);
        }

        void bind(Object row) {
            // Kept so the button unhides the row bound last.
            this.row = row;
            if (row instanceof MusicSet) {
                MusicSet folder = (MusicSet) row;
                icon.setImageResource(R.drawable.vector_default_folder);
                title.setText(MusicSetUtil.getSetDisplayName(folder));
                // Shows the folder's path, then " · ", then its formatted song count.
                extra.setText(folder.getPath() + " · " + MusicSetUtil.formatSongCount(folder.getMusicCount()));
            } else {
                Music music = (Music) row;
                AlbumArtLoader.load(icon, music);
                title.setText(music.getTitle());
                extra.setText(music.getArtist());
            }
        }

        @Override
        public void onClick(View v) {
            // row is null until the holder is first bound.
            if (row != null) {
                unhide(row);
            }
        }
    }
}

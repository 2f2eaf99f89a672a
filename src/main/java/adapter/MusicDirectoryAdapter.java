/*
 * Shows the contents of one directory level: folder rows and song rows, each with its own layout
 * chosen from the entry's isFolder. A single EntryHolder serves both layouts. Its bind takes an
 * early return for folders and, for songs, colours the title by comparing with the stored playing
 * song. Every change (new items, new counts, another playing song) rebinds the whole list. Clicks
 * are forwarded with the tapped view, so the listener can tell a row tap from a menu tap.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;

import java.util.Collections;
import java.util.List;

import app.config.MusicSetUtil;
import audio.mp3.free.music.player.R;
import directory.DirectoryEntry;
import directory.DirectoryFolder;
import directory.DirectoryListener;
import directory.MusicEntry;
import image.AlbumArtLoader;
import skin.DialogBinder;
import skin.SkinViewSetter;
import skin.ThemeManager;
import util.MusicHelper;

/**
 * The rows of the music directory (ActivityMusicDirectory): a folder's subfolders, with their
 * song counts once loaded, then its songs, the playing one in the accent colour. Taps go to the
 * {@link DirectoryListener} with the tapped view: the row, or a song row's menu button.
 */
public class MusicDirectoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOLDER = 0;
    private static final int TYPE_MUSIC = 1;

    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * Starts empty, so the list shows no rows before setItems is called.
     */
    private List<DirectoryEntry> items = Collections.emptyList();
    private DirectoryListener listener;
    private Music currentMusic;

    public MusicDirectoryAdapter(Activity activity, LayoutInflater inflater) {
        this.activity = activity;
        this.inflater = inflater;
    }

    public void setListener(DirectoryListener listener) {
        this.listener = listener;
    }

    /** Shows the rows of the folder now open. */
    public void setItems(List<DirectoryEntry> items) {
        // The list is held as given, not copied; null becomes an empty list.
        this.items = items == null ? Collections.<DirectoryEntry>emptyList() : items;
        notifyDataSetChanged();
    }

    /** Shows the rows again, e.g. once more subfolder counts are in. */
    public void refresh() {
        notifyDataSetChanged();
    }

    /** The playing song changed: its row is marked. */
    public void onMusicChanged(Music music) {
        currentMusic = music;
        // Positions of the old and new playing rows are not tracked, so every row is rebound to
        // update the title colours.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type must agree with the entry's kind, because bind casts to DirectoryFolder or
        // MusicEntry based on isFolder.
        return items.get(position).isFolder() ? TYPE_FOLDER : TYPE_MUSIC;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType == TYPE_FOLDER ? R.layout.fragment_folder_list_item
                : R.layout.fragment_music_list_item, parent, false);
        // Rows are themed with the activity rather than the inflater's context.
        ThemeManager.getInstance().applyTheme(view, SkinViewSetter.of(activity));
        return new EntryHolder(view, viewType == TYPE_FOLDER);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((EntryHolder) holder).bind(items.get(position));
    }

    private class EntryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView picture;
        final TextView title;
        final TextView extra;
        final View menu;
        DirectoryEntry entry;

        EntryHolder(View itemView, boolean folder) {
            super(itemView);
            picture = itemView.findViewById(R.id.music_item_album);
            title = itemView.findViewById(R.id.music_item_title);
            extra = itemView.findViewById(R.id.music_item_artist);
            // The row and the song menu share one onClick, and the listener tells them apart by
            // the view it receives.
            menu = itemView.findViewById(R.id.music_item_menu);
            itemView.setOnClickListener(this);
            if (folder) {
                // A folder opens on a tap; it has no menu.
                menu.setVisibility(View.GONE);
            } else {
                menu.setOnClickListener(this);
            }
        }

        void bind(DirectoryEntry entry) {
            this.entry = entry;
            title.setText(entry.getName());
            if (entry.isFolder()) {
                picture.setImageResource(R.drawable.vector_default_folder);
                // Folder rows return here, so the playing-song colouring below applies only to
                // song rows.
                extra.setText(MusicSetUtil.formatFolderCount((DirectoryFolder) entry));
                return;
            }
            Music music = ((MusicEntry) entry).getMusic();
            extra.setText(music.getArtist());
            AlbumArtLoader.load(picture, music);
            // The title colour is set only when a current theme exists: the theme colour for the
            // playing song, the text colour for the others.
            DialogBinder theme = ThemeManager.getInstance().getCurrentTheme();
            if (theme != null) {
                title.setTextColor(MusicHelper.isEqual(music, currentMusic) ? theme.getThemeColor() : theme.getTextColor());
            }
        }

        @Override
        public void onClick(View v) {
            // entry is null until the first bind, so a tap before then is ignored.
            if (entry != null && listener != null) {
                listener.onItemClick(entry, v);
            }
        }
    }
}

package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.prisario.music.entity.Music;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;
import skin.DialogBinder;
import skin.ThemeManager;

/**
 * The play queue as shown over the lock screen (LockScreenQueueDialog): title and artist of each
 * song, the playing one marked, with a favourite button on the playing row and a remove button on
 * each row. Clicks on the row and on its buttons go to one listener, told which view was hit.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.Holder> {

    private final LayoutInflater inflater;
    private final List<Music> data = new ArrayList<>();
    private Music currentMusic;
    private ItemClickListener<Music> listener;

    public QueueAdapter(Context context, LayoutInflater inflater) {
        this.inflater = inflater != null ? inflater : LayoutInflater.from(context);
    }

    public void setData(List<Music> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setCurrentMusic(Music music) {
        currentMusic = music;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener<Music> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.dialog_lock_screen_queue_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Music music = data.get(position);
        boolean playing = music.equals(currentMusic);
        holder.title.setText(music.getTitle());
        holder.artist.setText(music.getArtist());
        // The dialog lies on the theme's background, so the rows take its text colours.
        DialogBinder theme = ThemeManager.getInstance().getCurrentTheme();
        holder.title.setTextColor(playing ? theme.getThemeColor() : theme.getTextColor());
        holder.artist.setTextColor(theme.getSecondaryColor());
        holder.favorite.setVisibility(playing ? View.VISIBLE : View.GONE);
        holder.favorite.setSelected(music.isFavorite());
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView artist;
        final ImageView favorite;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.music_item_title);
            artist = itemView.findViewById(R.id.music_item_extra);
            favorite = itemView.findViewById(R.id.music_item_favorite);
            itemView.setOnClickListener(this);
            favorite.setOnClickListener(this);
            itemView.findViewById(R.id.music_item_remove).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(data.get(position), v, position);
            }
        }
    }
}

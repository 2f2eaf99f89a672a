/*
 * Keeps a list of picture Uris, adds the ADD_URI marker at its end while the pictures are fewer
 * than FeedbackManager.MAX_ATTACHMENTS, and binds each row either as the add icon or as a
 * Glide-loaded thumbnail. Taps only report the bound Uri, the view and the position to the
 * listener, which decides what a tap does.
 */
package o5;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.config.FeedbackManager;
import audio.mp3.free.music.player.R;
import listener.ItemClickListener;

/**
 * The screenshots row of the feedback screen: a thumbnail per attached picture (a tap removes
 * it), then the "+" tile ({@link #ADD_URI}, a tap picks one more) while there is room for more.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<AttachmentAdapter.Holder> {

    /** The item of the "+" tile. */
    public static final Uri ADD_URI = Uri.parse("attachment://add");

    private final LayoutInflater inflater;
    /**
     * The pictures in the given order, plus ADD_URI as the last item while there is room, so
     * getItemCount counts the tile as well.
     */
    private final List<Uri> items = new ArrayList<>();
    private ItemClickListener<Uri> listener;

    public AttachmentAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setListener(ItemClickListener<Uri> listener) {
        this.listener = listener;
    }

    /** Shows these pictures (null for none), and the "+" tile while there is room. */
    public void setUris(List<Uri> uris) {
        items.clear();
        if (uris != null) {
            items.addAll(uris);
        }
        // With N pictures below the limit the list has N + 1 items; at or over the limit it has
        // exactly N and no tile.
        if (items.size() < FeedbackManager.MAX_ATTACHMENTS) {
            items.add(ADD_URI);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_feedback_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Uri uri = items.get(position);
        // Stored so a click reports the item this holder was last bound to.
        holder.uri = uri;
        if (ADD_URI.equals(uri)) {
            // A recycled holder may still have a thumbnail load running; clearing it keeps that
            // load from landing over the add icon.
            Glide.with(holder.image).clear(holder.image);
            holder.image.setScaleType(ImageView.ScaleType.CENTER);
            holder.image.setImageResource(R.drawable.vector_editor_add);
            holder.remove.setVisibility(View.GONE);
        } else {
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(holder.image).load(uri).centerCrop().into(holder.image);
            holder.remove.setVisibility(View.VISIBLE);
        }
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final View remove;
        Uri uri;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.feedback_attachment_image);
            remove = itemView.findViewById(R.id.feedback_attachment_remove);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // May be RecyclerView.NO_POSITION while an update is pending; the stored uri still
            // names the item.
            int position = getBindingAdapterPosition();
            if (uri != null && listener != null) {
                listener.onItemClick(uri, v, position);
            }
        }
    }
}

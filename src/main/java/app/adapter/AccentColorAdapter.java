package app.adapter;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

/**
 * The grid of preset accent colours of the accent colour dialog. The chosen colour wears a check
 * mark; the last cell, after the presets, opens the free colour picker.
 */
public class AccentColorAdapter extends RecyclerView.Adapter<AccentColorAdapter.ColorHolder> {

    /** Told of the user's taps in the grid. */
    public interface OnColorItemListener {
        /** A preset colour was tapped (it is now the chosen one in the grid). */
        void onColorClicked(int color);

        /** The last cell was tapped: the free colour picker is wanted. */
        void showColorGrid();
    }

    private final LayoutInflater inflater;
    private final int[] colors;
    private int selectedColor;
    private OnColorItemListener listener;

    public AccentColorAdapter(LayoutInflater inflater, int[] colors) {
        this.inflater = inflater;
        this.colors = colors;
    }

    public void setOnColorItemListener(OnColorItemListener listener) {
        this.listener = listener;
    }

    /** Marks {@code color} as the chosen one (no cell is marked when it is not a preset). */
    public void setSelectedColor(int color) {
        if (selectedColor != color) {
            selectedColor = color;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // The presets and the picker cell.
        return colors.length + 1;
    }

    @NonNull
    @Override
    public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorHolder(inflater.inflate(R.layout.dialog_accent_color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
        holder.bind(position);
    }

    class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView colorView;
        private final ImageView checkView;

        ColorHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.accent_color_item_color);
            checkView = itemView.findViewById(R.id.accent_color_item_check);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            if (position < colors.length) {
                colorView.setImageResource(R.drawable.shape_color_circle);
                ImageViewCompat.setImageTintList(colorView, ColorStateList.valueOf(colors[position]));
                checkView.setVisibility(colors[position] == selectedColor ? View.VISIBLE : View.GONE);
            } else {
                colorView.setImageResource(R.drawable.vector_color_more);
                ImageViewCompat.setImageTintList(colorView, null);
                checkView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (position < colors.length) {
                setSelectedColor(colors[position]);
                if (listener != null) {
                    listener.onColorClicked(colors[position]);
                }
            } else if (listener != null) {
                listener.showColorGrid();
            }
        }
    }
}

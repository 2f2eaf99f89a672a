/*
 * Draws a row of coloured dots from a fixed int array, each view built in code as a 36dp square
 * with a fresh oval drawable. The dot whose value equals selectedColor gets a 3dp white ring and
 * is marked selected. A tap passes that dot's colour to the listener.
 */
package o5;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import listener.ItemClickListener;
import util.DensityUtil;

/**
 * A row of colour dots to pick a colour from; the chosen one is ringed. Items are the colours,
 * boxed as Integer for the click listener.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder> {

    private final Context context;
    private final int[] colors;
    /**
     * Matched by exact ARGB value, so every dot holding the same value as the selection is ringed.
     */
    private int selectedColor;
    private ItemClickListener<Integer> listener;

    public ColorAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        // Rebinds every dot, since the dots that lose and gain the ring are not tracked.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener<Integer> listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = new View(context);
        int size = DensityUtil.dp2px(context, 36);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        int color = colors[position];
        // A new drawable on each bind means a recycled view never keeps the ring of a previous
        // selection.
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        if (color == selectedColor) {
            dot.setStroke(DensityUtil.dp2px(context, 3), 0xFFFFFFFF);
        }
        holder.itemView.setBackground(dot);
        holder.itemView.setSelected(color == selectedColor);
    }

    class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // Skips taps that come while the holder has no adapter position.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(colors[position], v, position);
                }
            });
        }
    }
}

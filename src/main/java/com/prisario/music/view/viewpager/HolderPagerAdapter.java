package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter whose pages are {@link ViewHolder}s that are reused: a page leaving the pager
 * keeps its holder for the next page to come, and a holder is bound again only when
 * {@link #needsRebind} says its position now shows something else. After notifyDataSetChanged
 * the pages stay in place and stale ones are rebound; pages past the new end are dropped.
 */
public abstract class HolderPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    /** One page: its view and the position it shows. */
    public abstract static class ViewHolder {
        public final View itemView;
        private int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }
    }

    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<ViewHolder> recycled = new ArrayList<>();

    /** Makes a page's holder. */
    public abstract ViewHolder onCreateHolder(int viewType);

    /** Shows the data at {@code holder.getPosition()} in the holder. */
    public abstract void onBindHolder(ViewHolder holder);

    /** Whether the data at {@code holder.getPosition()} is not what the holder shows. */
    public abstract boolean needsRebind(ViewHolder holder);

    /** The holders of the pages the pager holds now (a copy). */
    public List<ViewHolder> getHolders() {
        return new ArrayList<>(holders);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ViewHolder holder;
        boolean fresh = recycled.isEmpty();
        holder = fresh ? onCreateHolder(0) : recycled.remove(recycled.size() - 1);
        holder.position = position;
        if (fresh || needsRebind(holder)) {
            onBindHolder(holder);
        }
        container.addView(holder.itemView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ViewHolder holder = (ViewHolder) object;
        container.removeView(holder.itemView);
        holders.remove(holder);
        recycled.add(holder);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((ViewHolder) object).itemView == view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        ViewHolder holder = (ViewHolder) object;
        if (holder.position >= getCount()) {
            return POSITION_NONE;
        }
        if (needsRebind(holder)) {
            onBindHolder(holder);
        }
        return POSITION_UNCHANGED;
    }
}

package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pager adapter whose pages are plain views. It keeps a {@link PageItem} (position and view) for
 * each page the pager holds, so a screen can walk the live pages ({@link #getPageItems()}), e.g. to
 * re-run a page transformation after jumping to a page.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    private final List<PageItem> pageItems = new ArrayList<>();

    /** Creates the view of the page at {@code position}; it is added to the pager here. */
    protected abstract View createPageView(ViewGroup container, int position);

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = createPageView(container, position);
        container.addView(view);
        PageItem item = new PageItem(position, view);
        pageItems.add(item);
        return item;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        PageItem item = (PageItem) object;
        container.removeView(item.view);
        pageItems.remove(item);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((PageItem) object).view == view;
    }

    /** The pages the pager holds now, in no particular order. */
    public List<PageItem> getPageItems() {
        return Collections.unmodifiableList(pageItems);
    }

    /** One page held by the pager: its position and its view. */
    public static class PageItem {
        public final View view;
        private final int position;

        PageItem(int position, View view) {
            this.position = position;
            this.view = view;
        }

        public int getPosition() {
            return position;
        }
    }
}

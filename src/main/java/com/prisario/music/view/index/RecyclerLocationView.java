package com.prisario.music.view.index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.view.recycle.MusicRecyclerView;

/**
 * The small floating button over a song list that jumps to the playing song; its icon takes the
 * theme colour through a colour filter. A page attaches its list and tells it the playing row;
 * the button shows only while that row is scrolled out of sight (and the page allows it), and a
 * tap brings the row to the middle of the list.
 */
public class RecyclerLocationView extends AppCompatImageView implements View.OnClickListener {

    private MusicRecyclerView recyclerView;
    private int position = RecyclerView.NO_POSITION;
    private boolean allowShown = true;
    private boolean collapsedAppBar;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            updateVisibility();
        }
    };

    public RecyclerLocationView(Context context) {
        this(context, null);
    }

    public RecyclerLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setVisibility(GONE);
    }

    /** Binds the button to {@code view} (letting go of the list it followed before). */
    public void attachRecyclerView(MusicRecyclerView view) {
        if (recyclerView == view) {
            return;
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = view;
        position = RecyclerView.NO_POSITION;
        if (view != null) {
            view.addOnScrollListener(scrollListener);
        }
        updateVisibility();
    }

    /** Lets go of {@code view} if the button follows it (a page going away). */
    public void detachRecyclerView(MusicRecyclerView view) {
        if (view != null && recyclerView == view) {
            attachRecyclerView(null);
        }
    }

    public MusicRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /** The adapter position of the playing row, or a negative value when the list has none. */
    public void setPosition(int position) {
        this.position = position;
        updateVisibility();
    }

    /** Whether the current page may show the button at all. */
    public void setAllowShown(boolean allowShown) {
        this.allowShown = allowShown;
        updateVisibility();
    }

    /** Whether the list sits under a collapsing app bar, which a tap then collapses. */
    public void setCollapsedAppBar(boolean collapsedAppBar) {
        this.collapsedAppBar = collapsedAppBar;
    }

    @Override
    public void onClick(View v) {
        if (recyclerView == null || position < 0) {
            return;
        }
        if (collapsedAppBar) {
            AppBarLayout appBar = findAppBar(recyclerView);
            if (appBar != null) {
                appBar.setExpanded(false, true);
            }
        }
        scrollToPositionCentered(recyclerView, position, true);
        setVisibility(GONE);
    }

    private void updateVisibility() {
        boolean show = allowShown && recyclerView != null && position >= 0
                && recyclerView.getAdapter() != null && position < recyclerView.getAdapter().getItemCount()
                && !isPositionVisible(recyclerView, position);
        setVisibility(show ? VISIBLE : GONE);
    }

    private static boolean isPositionVisible(RecyclerView view, int position) {
        RecyclerView.LayoutManager manager = view.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager)) {
            return true;
        }
        LinearLayoutManager linear = (LinearLayoutManager) manager;
        int first = linear.findFirstCompletelyVisibleItemPosition();
        int last = linear.findLastCompletelyVisibleItemPosition();
        // Nothing laid out yet: there is nothing to jump over.
        return first == RecyclerView.NO_POSITION || (position >= first && position <= last);
    }

    /** The shown AppBarLayout beside {@code view} in its nearest ancestor that holds one, or null. */
    static AppBarLayout findAppBar(View view) {
        ViewParent parent = view.getParent();
        while (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) instanceof AppBarLayout && group.getChildAt(i).getVisibility() != GONE) {
                    return (AppBarLayout) group.getChildAt(i);
                }
            }
            parent = group.getParent();
        }
        return null;
    }

    /**
     * Brings {@code position} of {@code view} into sight: with {@code smooth} by scrolling there,
     * else at once; with {@code centered} the row ends in the middle of the list, else it only
     * just comes into view. Positions outside the list are ignored.
     */
    public static void scrollToPosition(MusicRecyclerView view, int position, boolean smooth, boolean centered) {
        if (view == null || view.getAdapter() == null || position < 0 || position >= view.getAdapter().getItemCount()) {
            return;
        }
        RecyclerView.LayoutManager manager = view.getLayoutManager();
        if (centered && manager instanceof LinearLayoutManager && !smooth) {
            // Offset of half the list less about half a row puts the row in the middle.
            int rowHeight = view.getChildCount() > 0 ? view.getChildAt(0).getHeight() : 0;
            int offset = Math.max(0, (view.getHeight() - rowHeight) / 2);
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, offset);
        } else if (smooth) {
            view.smoothScrollToPosition(position);
        } else {
            view.scrollToPosition(position);
        }
    }

    /** {@link #scrollToPosition} with the row ending in the middle of the list. */
    public static void scrollToPositionCentered(MusicRecyclerView view, int position, boolean smooth) {
        if (smooth && view != null && view.getLayoutManager() instanceof LinearLayoutManager) {
            // A smooth scroll cannot aim at the middle: jump close first, then centre at once.
            view.scrollToPosition(position);
            view.post(() -> scrollToPosition(view, position, false, true));
            return;
        }
        scrollToPosition(view, position, smooth, true);
    }
}

package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.List;

import data.BackgroundTask;
import data.MusicManager;
import player.PlayerManager;
import util.BackgroundRunner;
import util.DensityUtil;

/**
 * The lists' floating action button, coloured by the theme. The current page binds it to its list
 * ({@link #attach}); it then shows, and a tap plays that page's set in shuffle (all songs when the
 * page has no set of its own). Unbound, or on a screen that turned it off ({@link
 * #setShowEnabled}), it hides.
 */
public class CustomFloatingActionButton extends FloatingActionButton implements LocationListener, View.OnClickListener {

    private MusicSet musicSet;
    /** False on screens that never show the button; then it stays hidden whatever is bound. */
    private boolean showEnabled = true;

    public CustomFloatingActionButton(Context context) {
        this(context, null);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    /** The button's colour when not pressed (the theme colour). */
    public void setNormalColor(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /** Whether this screen shows the button at all; off hides it at once. */
    public void setShowEnabled(boolean enabled) {
        this.showEnabled = enabled;
        if (!enabled) {
            hide();
        }
    }

    @Override
    public void attach(MusicRecyclerView recyclerView, MusicSet musicSet) {
        this.musicSet = musicSet;
        if (recyclerView == null || !showEnabled) {
            hide();
        } else {
            show();
            // The list may scroll its last row up above the button (56dp and 16dp margins), so the
            // button covers none of it.
            recyclerView.setClipToPadding(false);
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(),
                    recyclerView.getPaddingRight(), DensityUtil.dp2px(getContext(), 88));
        }
    }

    @Override
    public void onClick(View v) {
        final MusicSet set = musicSet != null ? musicSet : new MusicSet(MusicSet.ALL_SONGS);
        // The songs are read off the main thread; playing starts back on it.
        BackgroundTask.execute(() -> {
            final List<Music> list = MusicManager.getInstance().getMusicList(set);
            BackgroundRunner.getInstance().post(() -> PlayerManager.getInstance().playShuffle(set, list));
        });
    }
}

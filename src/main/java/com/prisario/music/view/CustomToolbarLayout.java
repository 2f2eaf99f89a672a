package com.prisario.music.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import app.config.ToolbarUtils;

import audio.mp3.free.music.player.R;

/**
 * The title bar of the simple screens (sleep timer, playlist picker): a {@link Toolbar} with a
 * back arrow and the screen's title. The arrow goes through the activity's back handling, so a
 * screen that does its work on back (the sleep timer applies its choice then) behaves the same
 * for the arrow and the back key.
 */
public class CustomToolbarLayout extends FrameLayout {

    private final Toolbar toolbar;

    public CustomToolbarLayout(Context context) {
        this(context, null);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbar = new Toolbar(context);
        toolbar.setId(R.id.toolbar);
        // Themed like the other title bars (title, arrow and menu colours).
        toolbar.setTag("toolbar");
        addView(toolbar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Shows {@code titleRes} as the title; the back arrow acts as the activity's back key. */
    public void setup(final Activity activity, int titleRes) {
        toolbar.setTitle(titleRes);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        ToolbarUtils.applyTitleStyle(toolbar);
    }
}

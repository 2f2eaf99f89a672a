package com.prisario.music.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.Music;

import java.util.ArrayList;

import audio.mp3.free.music.player.R;
import skin.ThemeManager;
import util.DensityUtil;
import util.DurationFormatter;

/**
 * The header row of a folder's song list: how many songs lie directly in the folder and how long
 * they play together. The list makes the row with {@link #createView()} and fills it with the
 * folder's songs through {@link #bindData(ArrayList)} after each load.
 */
public class HeaderView {

    private final Activity activity;
    private TextView countText;
    private TextView durationText;
    private ArrayList<?> musics;

    public HeaderView(Activity activity) {
        this.activity = activity;
    }

    /** The row (120dp high, as the list's adapter counts it), showing the data bound so far. */
    public View createView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dp2px(activity, 16);
        layout.setPadding(padding, 0, padding, 0);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(activity, 120)));
        countText = new TextView(activity);
        countText.setTextSize(18);
        countText.setTag("itemTextColor");
        durationText = new TextView(activity);
        durationText.setTag("itemTextExtraColor");
        layout.addView(countText);
        layout.addView(durationText);
        ThemeManager.getInstance().applyTheme(layout);
        show();
        return layout;
    }

    /** The songs directly in the folder (null or empty: none). */
    public void bindData(ArrayList musics) {
        this.musics = musics;
        show();
    }

    private void show() {
        if (countText == null) {
            return;
        }
        int count = musics == null ? 0 : musics.size();
        long total = 0;
        if (musics != null) {
            for (Object item : musics) {
                total += ((Music) item).getDuration();
            }
        }
        countText.setText(activity.getString(R.string.folder_header_songs, count));
        durationText.setText(DurationFormatter.format(total));
    }
}

/*
 * Lets the user pick one or more playlists and adds a list of tracks to each of them. open stores
 * the tracks in ArgumentStore; initView copies them into selectedMusics and starts loading.
 * loadData fetches the playlists and marks as disabled those that already hold every track, and
 * onDataLoaded gives the list to the adapter. Confirming adds the tracks in the background, then
 * finishes with RESULT_OK, which the edit screen uses to clear its selection and reload.
 * onSaveInstanceState stores the tracks and the checked sets, so a recreated screen restores them.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import adapter.PlaylistSelectAdapter;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomToolbarLayout;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import data.BackgroundTask;
import data.MusicManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import player.PlayerManager;

import skin.DialogBinder;

import util.ArgumentStore;
import util.ColorUtil;
import util.ToastUtil;
import util.ViewUtil;

public class ActivityPlaylistSelect extends BaseActivity implements PlaylistSelectAdapter.SelectListener {

    private View confirmButton;

    private PlaylistSelectAdapter adapter;

    private final List<Music> selectedMusics = new ArrayList<>();

    /**
     * Passes request code 0, so the picker starts without a result being expected.
     */
    public static void startWithMusic(Activity activity, Music music) {
        List<Music> musicList = new ArrayList<>(1);
        musicList.add(music);
        open(activity, musicList, 0);
    }

    public static void open(Activity activity, List<Music> musicList, int requestCode) {
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        ArgumentStore.put("key_select_music", musicList);
        // A code of 0 means no result is wanted. Any other code, such as the 1 used by the edit
        // screen, starts the picker for a result.
        if (requestCode != 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        @SuppressWarnings("unchecked")
        List<Music> list = (List<Music>) ArgumentStore.get("key_select_music", true);
        if (list != null) {
            // Clears the field first, so it holds only the stored tracks and no leftovers from an
            // earlier fill.
            selectedMusics.clear();
            selectedMusics.addAll(list);
        }
        CustomToolbarLayout toolbar = findViewById(R.id.custom_toolbar_layout);
        toolbar.setup(this, R.string.add_to_list);
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        adapter = new PlaylistSelectAdapter(getLayoutInflater());
        adapter.setListener(this);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        confirmButton = contentView.findViewById(R.id.add_to_list);
        confirmButton.setOnClickListener(v -> addSelectedToPlaylists());
        // Playlist checks saved in onSaveInstanceState are restored before the data loads, only
        // into the recreated screen; a picker opened anew drops those of an earlier one.
        @SuppressWarnings("unchecked")
        Set<MusicSet> set = (Set<MusicSet>) ArgumentStore.get("key_select_set", true);
        if (set != null && savedInstanceState != null) {
            adapter.restoreSelected(set);
        }
        startLoading();
    }

    @Override
    public void startLoading() {
        // Passes a copy of the tracks to the base loader, so loadData works on a snapshot instead
        // of the live field.
        startLoading(new ArrayList<>(selectedMusics));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_select;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object loadData(Object filterParam) {
        List<Music> musicList = (List<Music>) filterParam;
        List<MusicSet> setList = MusicManager.getInstance().getPlaylists(true);
        for (MusicSet set : setList) {
            // containsAll is true for an empty track list, so with no tracks every playlist is
            // marked disabled. For example, tracks A and B against a playlist holding A, B and C
            // mark it disabled, while a playlist holding only A stays enabled.
            if (MusicManager.getInstance().getMusicList(set).containsAll(musicList)) {
                set.setExtra("disabled");
            }
        }
        return setList;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object param, Object callbackData) {
        if (adapter != null) {
            adapter.setItems((List<MusicSet>) callbackData);
        }
    }

    @Override
    public void updateConfirmState(int selectedCount) {
        // Confirm is disabled exactly when no playlist is checked.
        ViewUtil.setDisabled(confirmButton, selectedCount == 0);
    }

    @Override
    public boolean applyTheme(DialogBinder skinResource, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            ColorStateList colorStateList = skinResource.getBackgroundColor() == skinResource.getThemeColor() ?
                    ColorUtil.createColorStateList(skinResource.getSecondaryColor(), skinResource.getThemeColor()) :
                    ColorUtil.createColorStateList(skinResource.getThemeColor(), skinResource.getThemeColor());
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            return true;
        }
        if ("buttonConfirm".equals(tag)) {
            // Passes the theme color and a fixed second color to a rounded selector with a large
            // corner radius.
            ViewUtil.setBackground(view, ColorUtil.createRoundSelector(skinResource.getThemeColor(), 0x33FFFFFF, 1000.0F));
            return true;
        }
        return super.applyTheme(skinResource, tag, view);
    }

    private void addSelectedToPlaylists() {
        // Both empty checks return with a toast before any background work, so nothing is written
        // when tracks or target playlists are missing.
        if (selectedMusics == null || selectedMusics.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }

        // Copied so the background task uses the checks as they stood at the click.
        List<MusicSet> selectedSets = new ArrayList<>(adapter.getSelected());
        if (selectedSets.isEmpty()) {
            ToastUtil.show(this, R.string.select_playlist_empty);
            return;
        }

        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                boolean added = MusicManager.getInstance().addToPlaylists(selectedMusics, selectedSets);
                
                // Matching uses MusicSet equality with a set of id 1. Only then are the tracks
                // flagged with setFavorite(true) and pushed to the player.
                if (selectedSets.contains(new MusicSet(MusicSet.FAVORITE))) {
                    for (Music music : selectedMusics) {
                        music.setFavorite(true);
                    }
                    PlayerManager.getInstance().updateMusics(selectedMusics);
                }
                
                // The result, finish and toast run on the UI thread after the write. The toast
                // reports success when addToPlaylists returned true and shows the already-contains
                // message otherwise.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, new Intent());
                        finish();
                        PlayerManager.getInstance().notifyDataChanged();
                        ToastUtil.show(ActivityPlaylistSelect.this, added ? R.string.succeed : R.string.list_contains_music);
                    }
                });
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArgumentStore.put("key_select_music", selectedMusics);
        // initView reads this back only when savedInstanceState is present.
        ArgumentStore.put("key_select_set", adapter.getSelected());
    }

    public void addSetToSelection(MusicSet set) {
        if (adapter != null) {
            adapter.addSelected(set);
        }
    }
}

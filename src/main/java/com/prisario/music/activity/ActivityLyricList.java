/*
 * Lets the user pick a lyric file for the one song passed in the launching intent, listing either
 * lyrics matched to that song or all lyrics, depending on the spinner. refresh loads the list on a
 * background thread behind a waiting dialog and hands it to the adapter on the UI thread. There,
 * the search box's lowercase keyword filters the list by name, and the filtered result drives both
 * the empty view and the index bar. Tapping a row closes the screen and applies that file's path
 * to the song, a long press opens a dialog for the file, and updateLyric reloads the list after a
 * path change.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import progress.ProgressDialogHelper;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.IndexHelper;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import app.dialog.LyricFileDialog;
import app.player.view.EmptyViewController;
import app.theme.ThemeViewUpdater;

import image.AlbumArtLoader;
import artwork.MusicSetIcons;

import java.util.ArrayList;
import java.util.List;

import lyric.MusicLyricUpdater;
import lyric.TextLayoutUtil;

import util.ColorUtil;
import util.ContextUtil;
import util.DensityUtil;
import util.EditTextUtil;
import util.KeyboardUtils;
import util.MusicHelper;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import skin.DialogBinder;
import skin.ThemeManager;

import dialog.CacheManager;

import data.BackgroundTask;

import player.MusicSetHelper;

/**
 * The activity is itself the listener for search text, spinner choices and the search close
 * button.
 */
public class ActivityLyricList extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener, View.OnClickListener {
    private EmptyViewController emptyView;
    private MusicRecyclerView recyclerView;
    private EditText searchEdit;
    private ImageView searchCloseButton;
    private LyricListAdapter adapter;
    private Music music;
    private CustomSpinner spinner;
    private IndexHelper indexController;

    /**
     * Keeps the full loaded list and a filtered copy, and the view only ever shows the filtered
     * copy, so every change to the source list or the keyword must go through filter.
     */
    private class LyricListAdapter extends RecyclerView.Adapter {
        /**
         * Starts empty so that the first load shows every file that has a name.
         */
        private String keyword = "";
        private final List filteredList;
        private List lyricFiles;
        private LayoutInflater inflater;
        private DialogBinder theme;

        public LyricListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.filteredList = new ArrayList<>();
            this.theme = ThemeManager.getInstance().getCurrentTheme();
        }

        /**
         * Reapplies the last keyword so that a reload does not drop the user's current search.
         */
        public void setLyricFiles(List list) {
            this.lyricFiles = list;
            filter(keyword);
        }

        @Override
        public int getItemCount() {
            return filteredList != null ? filteredList.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Expects key to be lowercase already, since only the names are lowercased here; for
         * example, key "love" matches "Love Song.lrc". An empty key matches every file whose name
         * is not null, and files with a null name never appear.
         */
        public void filter(String key) {
            this.keyword = key;
            filteredList.clear();
            if (lyricFiles != null) {
                for (LyricFile lyricFile : (List<LyricFile>) lyricFiles) {
                    if (lyricFile.getName() != null && lyricFile.getName().toLowerCase().contains(key)) {
                        filteredList.add(lyricFile);
                    }
                }
            }
            // After the adapter is notified, the empty view and the index bar are updated from the
            // same filtered list, so emptyView and indexController must exist before the first
            // call.
            notifyDataSetChanged();
            if (getItemCount() == 0) {
                emptyView.showEmptyView();
            } else {
                emptyView.showList();
            }
            indexController.setItems(filteredList);
        }

        @Override
        public LyricViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.activity_lyric_list_item, parent, false);
            return new LyricViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((LyricViewHolder) holder, position);
        }

        /**
         * The theme is applied on each bind, so recycled rows pick up the current theme.
         */
        public void bindItem(LyricViewHolder holder, int position) {
            ThemeManager.getInstance().applyTheme(holder.itemView);
            LyricFile lyricFile = (LyricFile) filteredList.get(position);
            AlbumArtLoader.loadImage(holder.albumView, MusicSetIcons.getDefaultIcon(false));
            // The part of the name matching the keyword is highlighted in the accent color of the
            // theme captured when the adapter was built.
            holder.titleView.setText(MusicSetHelper.highlightText(lyricFile.getName(), keyword, theme.getAccentColor()));
            holder.artistView.setText(lyricFile.getDescription());
            // The holder keeps the bound file so that its click handlers act on the row currently
            // shown.
            holder.lyricFile = lyricFile;
        }
    }

    private class LyricViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView albumView;
        TextView titleView;
        TextView artistView;
        LyricFile lyricFile;

        public LyricViewHolder(View view) {
            super(view);
            albumView = (ImageView) view.findViewById(R.id.music_item_album);
            titleView = (TextView) view.findViewById(R.id.music_item_title);
            artistView = (TextView) view.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The screen is ended before the update starts; the update uses the song from the
            // intent and the tapped file's path.
            AndroidUtil.end(ActivityLyricList.this);
            MusicLyricUpdater.update(music, lyricFile.getPath());
        }

        @Override
        public boolean onLongClick(View v) {
            LyricFileDialog.newInstance(lyricFile).show(getSupportFragmentManager(), null);
            // Returning true consumes the press, so the normal click, which would close the
            // screen, does not also fire.
            return true;
        }
    }

    private void showWaitingDialog() {
        ProgressDialogHelper.show(this, getString(R.string.common_waiting));
    }

    private void releaseLyricResources() {
        CacheManager.clear();
    }

    /**
     * Songs that MusicSetHelper rejects get a toast, and no screen is opened.
     */
    public static void start(Context context, Music music) {
        if (MusicSetHelper.isUnsupported(music)) {
            ToastUtil.show(context, R.string.music_unsupported);
            return;
        }
        Intent intent = new Intent(context, ActivityLyricList.class);
        // initData reads the music back under this same key.
        intent.putExtra("KEY_MUSIC", music);
        ContextUtil.startActivity(context, intent);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(contentView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.lyrics_selection);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_lyric_list);
        // This one listener opens the file browser for this song whichever menu item is tapped.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ActivityLrcBrowser.start(ActivityLyricList.this, music);
                return true;
            }
        });
        // Only the first menu item is tinted, using the theme's text color.
        MenuItem searchItem = toolbar.getMenu().getItem(0);
        if (searchItem != null) {
            MenuItemCompat.setIconTintList(searchItem, ColorStateList.valueOf(ThemeManager.getInstance().getCurrentTheme().getTextColor()));
        }
        recyclerView = (MusicRecyclerView) contentView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter, empty view and index helper are all created before refresh, since the
        // loaded list is filtered into all three.
        adapter = new LyricListAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        emptyView = new EmptyViewController(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyView.setMessage(getString(R.string.no_lrc_1));

        searchEdit = (EditText) contentView.findViewById(R.id.search_edit_text);
        searchEdit.addTextChangedListener(this);
        searchCloseButton = (ImageView) contentView.findViewById(R.id.search_close_btn);
        searchCloseButton.setOnClickListener(this);
        spinner = (CustomSpinner) contentView.findViewById(R.id.main_info_spinner);
        spinner.setEntriesResourceId(R.array.search_lyric_array);
        spinner.setOnItemClickListener(this);
        RecyclerIndexBar indexBar = (RecyclerIndexBar) contentView.findViewById(R.id.recyclerview_index);
        indexController = new IndexHelper(recyclerView, indexBar);
        refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        if (null != getIntent()) {
            // The song is read back from the extra that start writes.
            music = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        return music == null || super.initData(savedInstanceState);
    }

    @Override
    public void refresh() {
        // The spinner position is read here on the UI thread, before the background task runs, so
        // the task uses the choice made at the time of the call.
        final int selection = spinner.getSelection();
        showWaitingDialog();
        final Context context = getApplicationContext();
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                // Spinner position 0 lists lyrics matching the current music, otherwise all lyrics.
                List list = selection == 0 ? TextLayoutUtil.findLyrics(music) :
                        TextLayoutUtil.findAllLyrics(context);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is dropped if the activity was destroyed while loading;
                        // otherwise cached lyric data is cleared before the new list is shown.
                        if (!isDestroyed()) {
                            releaseLyricResources();
                            adapter.setLyricFiles(list);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Blank text becomes an empty key, which shows the whole list; any other text is
        // lowercased to match filter's lowercase comparison.
        String key = MusicHelper.isBlank(s) ? "" : s.toString().toLowerCase();
        // The close button is visible only while there is a search key.
        searchCloseButton.setVisibility(TextUtils.isEmpty(key) ? View.GONE : View.VISIBLE);
        adapter.filter(key);
    }

    @Override
    public boolean applyTheme(DialogBinder theme, Object tag, View view) {
        // Handles two theme tags itself and returns true for them; any other tag falls back to the
        // base activity.
        if ("editTextBackground".equals(tag)) {
            // The search box gets an 8dp rounded background in low-alpha black on light themes and
            // low-alpha white on dark ones.
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(view.getContext(), 8.0F), theme.isLightTheme() ? 0x14000000 : 0x14FFFFFF));
            return true;
        } else if ("editText".equals(tag)) {
            EditTextUtil.applyColors((EditText) view, theme.getTextColor(), theme.getAccentColor());
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void applyTheme(DialogBinder theme) {
        super.applyTheme(theme);
        // Recycler dividers are re-themed after the base theme has been applied.
        ThemeManager.getInstance().applyTag(recyclerView, ThemeViewUpdater.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_close_btn) {
            // Clearing the text runs afterTextChanged, which hides this button and restores the
            // full list.
            searchEdit.setText("");
        }
    }

    @Override
    protected void onDestroy() {
        // The index helper and the lyric cache are released before the base class tears down.
        indexController.release();
        releaseLyricResources();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parentView, View selectedView, int position, long id) {
        // Any spinner choice reloads the list, and refresh reads the new position from the
        // spinner.
        refresh();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) {
            // The keyboard is hidden whenever the window loses focus, for example when a dialog
            // opens over it.
            KeyboardUtils.hideKeyboard(searchEdit, this);
        }
    }

    public void updateLyric(String oldPath, String newPath) {
        // If the song's lyric path equals oldPath, it is repointed to newPath before the list
        // reloads; a null lyric path is left as it is.
        if (music.getLyricPath() != null && music.getLyricPath().equals(oldPath)) {
            music.setLyricPath(newPath);
        }
        refresh();
    }

}

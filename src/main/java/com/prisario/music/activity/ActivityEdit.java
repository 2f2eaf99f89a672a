/*
 * Batch-edit screen that lists the songs of a MusicSet, or of a list passed in through
 * ArgumentStore, with search, an index bar, select-all and bottom edit actions bound by
 * MusicEditActions. initView reads the intent extras, builds the adapter and helpers, and calls
 * refresh. For the queue set, refresh builds the list directly from PlayerManager; every other set
 * calls the base class's startLoading, where loadData picks editList or the set and onDataLoaded
 * applies the result. The adapter reports selection changes through SelectionListener, and typing
 * in the search box filters through afterTextChanged. Both paths update the empty view, the
 * select-all visibility and the index bar from the adapter's current list.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import audio.mp3.free.music.player.R;

import app.player.view.EmptyViewController;
import app.player.view.MusicEditActions;
import app.theme.ThemeViewUpdater;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.DuplicateMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.IndexHelper;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import util.ArgumentStore;
import util.ColorUtil;
import util.DensityUtil;
import util.EditTextUtil;
import util.MusicHelper;
import util.StatusBarUtil;
import util.ViewUtil;

import skin.DialogBinder;
import skin.ThemeManager;

import adapter.MusicAdapter;
import adapter.SelectionListener;

import dialog.CacheManager;

import helper.ActivityHelper;

import data.MusicManager;

import player.PlayerManager;

public class ActivityEdit extends BaseActivity implements SelectionListener, TextWatcher {

    /**
     * The extra keys "set", "music" and "topOffset" must match the reads in initView.
     */
    public static void start(Context context, MusicSet musicSet, Music initialMusic, int topOffset) {
        Intent intent = new Intent(context, ActivityEdit.class);
        intent.putExtra("set", musicSet);
        intent.putExtra("music", initialMusic);
        intent.putExtra("topOffset", topOffset);
        context.startActivity(intent);
    }

    /**
     * Falls back to an ALL_SONGS set when the intent carries no "set" extra.
     */
    private MusicSet musicSet;
    /**
     * A one-shot override of the set's contents; it is set to null after the first onDataLoaded,
     * so later refreshes load from musicSet.
     */
    private List editList;
    private Music initialMusic;
    /**
     * Ensures the scroll to initialMusic happens only on the first data load, not after later
     * refreshes.
     */
    private boolean firstLoad = true;
    /**
     * The pixel offset passed to scrollToPositionWithOffset when the list first scrolls to
     * initialMusic.
     */
    private int topOffset;

    private Toolbar toolbar;
    private ImageView selectAllIcon;
    private View selectAllLayout;
    private EmptyViewController emptyLayout;
    private MusicRecyclerView recyclerView;
    private MusicAdapter adapter;
    private IndexHelper indexHelper;
    private EditText searchEdit;
    private ImageView clearButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_edit;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        musicSet = getIntent().getParcelableExtra("set");
        topOffset = getIntent().getIntExtra("topOffset", 0);
        if (musicSet == null) {
            // Keeps musicSet non-null, because the adapter, refresh and the index helper all read
            // it.
            musicSet = new MusicSet(MusicSet.ALL_SONGS);
        }
        // When present, this list takes precedence over the set in loadData. It is cleared
        // after the first load.
        editList = (List) ArgumentStore.get("EditMusicList", true);
        initialMusic = getIntent().getParcelableExtra("music");
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        selectAllIcon = findViewById(R.id.main_info_selectall);
        selectAllLayout = findViewById(R.id.layout_select_all);
        selectAllLayout.setOnClickListener(v -> {
            // Select-all is ignored on an empty list.
            if (adapter.getItemCount() == 0) {
                return;
            }
            // The box follows the ticks, so an empty box ticks every row and a ticked one unticks.
            adapter.selectAll(!selectAllIcon.isSelected());
        });

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new MusicAdapter(recyclerView, getLayoutInflater(), musicSet, musicSet.getId() > 0);

        adapter.setSelectionListener(this);
        if (initialMusic != null) {
            // Passed only when the intent actually carried a "music" extra.
            adapter.setInitialMusic(initialMusic);
        }
        recyclerView.setAdapter(adapter);

        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        indexHelper = new IndexHelper(recyclerView, indexBar);

        emptyLayout = new EmptyViewController(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyLayout.setMessage(getString(R.string.music_empty));

        clearButton = findViewById(R.id.search_edit_clear);
        // Clearing the text fires afterTextChanged, which resets the filter and hides this button
        // again.
        clearButton.setOnClickListener(v -> searchEdit.setText(""));
        searchEdit = rootView.findViewById(R.id.search_edit_text);
        // Caps the search query at 120 characters.
        EditTextUtil.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);
        // The actions object is not kept in a field; it only binds the bottom menu views.
        new MusicEditActions(this, musicSet, findViewById(R.id.music_edit_layout)).bindItems();

        refresh();
        // Brings the toolbar title and select-all icon in line with the current selection right
        // away; for the queue set, refresh has already applied the data synchronously.
        onSelectionChanged(adapter.getSelectedMusics().size());
    }

    @Override
    public void refresh() {
        // For set id -9, the list is built synchronously from the player's music, each entry
        // wrapped as DuplicateMusic. This skips startLoading and loadData, and onDataLoaded
        // gets null as its first argument.
        if (musicSet.getId() == MusicSet.QUEUE) {
            List musics = PlayerManager.getInstance().getPlayQueue(true);
            List queueEntries = new ArrayList(musics.size());
            for (Iterator iterator = musics.iterator(); iterator.hasNext(); ) {
                Music music = (Music) iterator.next();
                queueEntries.add(new DuplicateMusic(music));
            }
            // editList is not consulted on this path, but onDataLoaded still clears it.
            onDataLoaded(null, queueEntries);
        } else {
            startLoading();
        }
    }


    @Override
    protected Object loadData(Object data) {
        if (editList != null) {
            // getMusicsByList receives a copy, not the stored editList itself.
            List objects = new ArrayList(editList);
            return MusicManager.getInstance().getMusicsByList(objects);
        } else {
            return MusicManager.getInstance().getMusicList(musicSet);
        }
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        if (editList != null) {
            // Clearing the list here makes any later refresh load from musicSet instead.
            editList = null;
        }
        List musics = (List) data;
        // The selection count is read again after setMusics, because the new list can change which
        // songs are selected.
        adapter.setMusics(musics);
        onSelectionChanged(adapter.getSelectedMusics().size());
        if (firstLoad) {
            firstLoad = false;
            if (initialMusic != null) {
                // indexOf relies on Music equality; index 0 is already at the top and -1 means the
                // song is absent, so both skip the scroll.
                int index = musics.indexOf(initialMusic);
                if (index > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        // The posted scrollToPosition runs after the queued layout pass, as a
                        // second scroll following the offset scroll.
                        layoutManager.scrollToPositionWithOffset(index, topOffset);
                        recyclerView.post(() -> layoutManager.scrollToPosition(index));
                    }
                }
            }
        }

        // The same empty and list switching is repeated in afterTextChanged, so the view stays
        // correct after both loading and filtering.
        if (adapter.getItemCount() == 0) {
            emptyLayout.showEmptyView();
            selectAllLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.showList();
            selectAllLayout.setVisibility(View.VISIBLE);
        }
        indexHelper.update(musicSet, adapter.getMusicList());
    }


    @Override
    public void onSelectionChanged(int size) {
        selectAllIcon.setSelected(adapter.isAllSelected());
        // Size 1 uses the singular select_music string; 0 and 2 or more use select_musics.
        if (size == 1) {
            toolbar.setTitle(getString(R.string.select_music, size));
        } else {
            toolbar.setTitle(getString(R.string.select_musics, size));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Blank text, as judged by MusicHelper.isBlank, becomes an empty filter; anything else is
        // passed on lowercased.
        String filter = MusicHelper.isBlank(s) ? "" : s.toString().toLowerCase();
        adapter.setSearchText(filter);
        // The button hides only for truly empty text, so a query of spaces keeps it visible even
        // though the filter is empty.
        ViewUtil.setGone(clearButton, TextUtils.isEmpty(s));
        // Filtering changes which rows are visible, so the select-all state is recomputed here
        // without any selection event.
        selectAllIcon.setSelected(adapter.isAllSelected());
        indexHelper.update(musicSet, adapter.getMusicList());
        if (adapter.getItemCount() == 0) {
            emptyLayout.showEmptyView();
            selectAllLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.showList();
            selectAllLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isDarkStatusBar(DialogBinder binder) {
        int color = getStatusBarColor(binder);
        // An alpha below 204 (80% of 255) counts as translucent, so the theme decides the icon
        // shade; a more opaque colour is judged by its own lightness.
        if (Color.alpha(color) < 204) {
            return binder.isLightTheme();
        } else {
            return app.config.ColorUtils.isLight(color);
        }
    }

    @Override
    protected int getStatusBarColor(DialogBinder binder) {
        return ActivityHelper.resolveStatusBarColor(this, binder);
    }

    @Override
    public boolean applyTheme(DialogBinder skinHelper, Object tag, View view) {
        ColorStateList stateList;
        if ("selectAll".equals(tag)) {
            // Matching accent and theme colours make the checked tint the text colour; otherwise
            // the theme colour marks the checked state.
            if (skinHelper.getAccentColor() == skinHelper.getThemeColor()) {
                stateList = ColorUtil.createColorStateList(skinHelper.getSecondaryColor(), skinHelper.getTextColor());
            } else {
                stateList = ColorUtil.createColorStateList(skinHelper.getTextColor(), skinHelper.getThemeColor());
            }
            ImageViewCompat.setImageTintList((ImageView) view, stateList);
            return true;
        } else if ("bottomDivider".equals(tag)) {
            // The divider is recoloured only when isLightTheme and isDark are both true; in every
            // other case it is left as is, but the tag still counts as handled.
            if (skinHelper.isLightTheme() && skinHelper.isDark()) {
                view.setBackgroundColor(0x1A000000);
            }
            return true;
        } else if ("bottomMenuItem".equals(tag)) {
            ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(Color.TRANSPARENT, skinHelper.getIconColor()));
            return true;
        } else if ("bottomMenuText".equals(tag)) {
            // Only TextView and ImageView are tinted; any other view type is left unchanged but
            // still reported as handled.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil.createColorStateList(skinHelper.getTextColor(), skinHelper.getTextColor(), skinHelper.getSecondaryColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(skinHelper.getTextColor(), skinHelper.getTextColor(), skinHelper.getSecondaryColor()));
            }
            return true;
        } else if ("editTextBackground".equals(tag)) {
            // 8dp corners; 0x14 is an alpha of 20/255, about 8%, in black when isDark is true and
            // in white otherwise.
            Drawable drawable = ColorUtil.createRoundDrawable(DensityUtil.dp2px(view.getContext(), 8.0F), skinHelper.isDark() ? 0x14000000 : 0x14FFFFFF);
            ViewUtil.setBackground(view, drawable);
            return true;
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(skinHelper.getTextColor());
                // The hint uses the text colour at alpha 128, about half opacity.
                textView.setHintTextColor(ColorUtils.setAlphaComponent(skinHelper.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(skinHelper.getTextColor()));
            }
            return true;
        }
        return super.applyTheme(skinHelper, tag, view);
    }

    @Override
    public void applyTheme(DialogBinder binder) {
        super.applyTheme(binder);
        // Runs after the base theming so the recycler's divider tag uses the newly applied
        // colours.
        ThemeManager.getInstance().applyTag(recyclerView, ThemeViewUpdater.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK clears the selection; other results are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
        }
    }

    /**
     * Returns the adapter's own set, not a copy.
     */
    public Set getSelectedMusics() {
        return adapter.getSelectedMusics();
    }

    @Override
    protected void onDestroy() {
        // indexHelper is null if initView never ran.
        if (indexHelper != null) {
            indexHelper.release();
        }
        // The no-argument clear is used here, unlike the duplicate finder, which passes the
        // activity.
        CacheManager.clear();
        super.onDestroy();
    }

    public void clearSelection() {
        // The icon is reset directly as well as through the adapter, so it shows unchecked
        // straight away.
        selectAllIcon.setSelected(false);
        adapter.clearSelection();
    }
}

/*
 * Presents the local library as a searchable list of songs, albums, artists, folders and
 * playlists, plus an optional row that opens the typed query in ActivityYoutubeMusic.
 * initContentView builds the toolbar SearchView and the RecyclerView and then calls onDataChanged.
 * That call runs startLoading and loadData, which builds five SearchSection objects from
 * MusicManager, and then onDataLoaded, which hands those sections to SearchAdapter. Each query
 * change filters the adapter and updates the empty view, which appears only after the first load.
 * Tapping a song plays it; tapping a set opens ActivityRelativeAlbum; item menus open dialogs only
 * when connected.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import audio.mp3.free.music.player.R;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.activity.ActivityYoutubeMusic;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.dialog.MusicBottomDialog;
import app.dialog.MusicSetMenuDialog;
import app.player.view.EmptyViewController;

import app.search.MusicItem;
import app.search.MusicSetItem;
import app.search.SearchAdapter;
import app.search.SearchItem;
import app.search.SearchSection;

import base.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

import util.ConnectivityUtil;
import util.ColorUtil;
import util.EditTextUtil;
import util.KeyboardUtils;
import util.ListUtil;
import util.ViewUtil;

import skin.DialogBinder;

import data.MusicManager;

import app.config.MusicPreferences;

import player.PlayerManager;

import app.recycler.DividerDecoration;

public class SearchFragment extends BaseListFragment implements SearchView.OnQueryTextListener, SearchAdapter.OnItemClickListener {
    /**
     * The all-songs set: the source of the songs section and the set passed to the song menu
     * dialog.
     */
    private MusicSet musicSet = new MusicSet(MusicSet.ALL_SONGS);
    private MusicRecyclerView recyclerView;
    private EmptyViewController stateView;
    private SearchAdapter adapter;
    private SearchView searchView;
    private View youtubeItem;
    private TextView youtubeDescription;
    /**
     * Stays false until onDataLoaded runs, so updateEmptyState does nothing earlier and the
     * progress indicator is left showing.
     */
    private boolean dataLoaded;
    /**
     * From the "show_youtube_search" preference (default true). When false, the YouTube row stays
     * hidden for every query.
     */
    private boolean showYoutubeSearch;

    /**
     * Shows the list when the adapter reports any items, otherwise the empty view. For example, a
     * query that matches nothing gives count 0 and shows the empty view.
     */
    private void updateEmptyState() {
        if (dataLoaded && adapter != null) {
            if (adapter.getItemCount() > 0) {
                stateView.showList();
            } else {
                stateView.showEmptyView();
            }
        }
    }

    /**
     * Clears focus from the activity's content view on a 50 ms delay instead of at once.
     */
    private void clearFocusDelayed() {
        ViewGroup content = ((BaseActivity) context).findViewById(android.R.id.content);
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.clearFocus();
            }
        }, 50);
    }

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    /**
     * Builds the play list for a tapped song from the first section only, which loadData fills
     * with songs. useSearchList picks getMusicItems, otherwise getSetItems. It returns null when
     * there are no sections, when the chosen list is empty, or when its first item is not a
     * MusicItem.
     */
    private List<Music> collectMusic(SearchAdapter adapter, boolean useSearchList) {
        List<SearchSection> sections = adapter.getSections();
        if (ListUtil.size(sections) == 0) {
            return null;
        }
        SearchSection section = sections.get(0);
        List<SearchItem> sectionItems = useSearchList ? section.getMusicItems() : section.getSetItems();
        if (ListUtil.size(sectionItems) == 0) {
            return null;
        }
        if (!(sectionItems.get(0) instanceof MusicItem)) {
            return null;
        }
        return ListUtil.map(sectionItems, searchItem -> ((MusicItem) searchItem).getMusic());
    }

    @Override
    public void onMusicChanged(Music playMusic) {
        // Rebinds every row so they reflect the new song, then drops focus from the content view.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        clearFocusDelayed();
    }

    @Override
    public void onDataChanged() {
        startLoading();
    }

    @Override
    protected void startLoading() {
        // The current sections are handed over so loadData can keep each section's expanded
        // state.
        List<SearchSection> oldData = new ArrayList<>();
        // On the first load the adapter has no sections, so an empty list is passed and loadData
        // expands every section.
        if (adapter.getSectionCount() > 0) {
            oldData.addAll(adapter.getSections());
        }
        super.startLoading(oldData);
    }

    @Override
    protected Object loadData(Object oldData) {
        // startLoading always passes a List<SearchSection>, possibly empty.
        List<SearchSection> oldSearchSections = (List<SearchSection>) oldData;
        List<SearchSection> searchSections = new ArrayList<>(4);
        SearchSection soundSection = new SearchSection(R.string.songs);
        soundSection.setMusicItems(MusicManager.getInstance().getMusicList(musicSet));
        // Each section copies the expanded flag of the old section at the same index, defaulting
        // to expanded. For example, with 2 old sections, songs and albums keep their flags, while
        // artists, folders and playlists start expanded.
        soundSection.setExpanded(oldSearchSections.size() <= 0 || oldSearchSections.get(0).isExpanded());
        searchSections.add(soundSection);
        ArrayList<MusicSet> albums = MusicManager.getInstance().getMusicSets(MusicSet.ALBUM);
        SearchSection albumSection = new SearchSection(R.string.albums);
        albumSection.setSetItems(albums);
        albumSection.setExpanded(oldSearchSections.size() <= 1 || oldSearchSections.get(1).isExpanded());
        searchSections.add(albumSection);
        ArrayList<MusicSet> artists = MusicManager.getInstance().getMusicSets(MusicSet.ARTIST);
        SearchSection artistSection = new SearchSection(R.string.artists);
        artistSection.setSetItems(artists);
        artistSection.setExpanded(oldSearchSections.size() <= 2 || oldSearchSections.get(2).isExpanded());
        searchSections.add(artistSection);
        ArrayList<MusicSet> folders = MusicManager.getInstance().getMusicSets(MusicSet.FOLDER);
        SearchSection folderSection = new SearchSection(R.string.folders);
        folderSection.setSetItems(folders);
        folderSection.setExpanded(oldSearchSections.size() <= 3 || oldSearchSections.get(3).isExpanded());
        searchSections.add(folderSection);
        ArrayList<MusicSet> playlists = MusicManager.getInstance().getPlaylists(true);
        SearchSection playlistSection = new SearchSection(R.string.playlists);
        playlistSection.setSetItems(playlists);
        playlistSection.setExpanded(oldSearchSections.size() <= 4 || oldSearchSections.get(4).isExpanded());
        searchSections.add(playlistSection);
        return searchSections;
    }

    @Override
    public void close() {
        // The keyboard is hidden before the base close runs.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), context);
        super.close();
    }

    @Override
    protected void onDataLoaded(Object ignored, Object newData) {
        stateView.setProgressVisible(false);
        // Set before updateEmptyState, which otherwise returns without doing anything.
        dataLoaded = true;
        adapter.setData((List<SearchSection>) newData);
        updateEmptyState();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void initContentView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        initToolbar((BaseActivity) context, null, R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        showYoutubeSearch = MusicPreferences.getInstance().getBoolean("show_youtube_search", true);
        youtubeItem = rootView.findViewById(R.id.item_youtube);
        youtubeDescription = youtubeItem.findViewById(R.id.item_des);
        // The click reads the search field's text at tap time, not the text shown in the row.
        youtubeItem.setOnClickListener(view1 -> ActivityYoutubeMusic.start(context, EditTextUtil.getText(searchView.getEditText(), false)));

        searchView = new SearchView(context);
        searchView.setOnQueryTextListener(this);
        // Focus and the keyboard are requested 100 ms later through a post on the SearchView, not
        // straight after it is created.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = searchView.getEditText();
                view.requestFocus();
                KeyboardUtils.showKeyboard(view, context);
            }
        }, 100);

        ViewGroup.LayoutParams layoutParams = getToolbar().getLayoutParams();
        // Inside an AppBarLayout the toolbar's scroll flags are cleared, so it stays fixed while
        // the list scrolls.
        if (layoutParams instanceof AppBarLayout.LayoutParams) {
            AppBarLayout.LayoutParams barLayoutParams = (AppBarLayout.LayoutParams) layoutParams;
            barLayoutParams.setScrollFlags(0);
            getToolbar().setLayoutParams(barLayoutParams);
        }

        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
        getToolbar().addView(searchView, params);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        stateView = new EmptyViewController(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        // The progress indicator stays visible until onDataLoaded hides it.
        stateView.setProgressVisible(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        DividerDecoration decoration = new DividerDecoration.Builder(context)
                .color(R.color.list_divider_color_black).height(1).build();
        recyclerView.addItemDecoration(decoration);
        // The adapter must exist before onDataChanged below, because startLoading reads its
        // section count.
        recyclerView.setAdapter(adapter = new SearchAdapter(context));
        adapter.setOnItemClickListener(this);
        onDataChanged();
    }

    @Override
    public void onItemClick(View view, SearchItem searchItem) {
        KeyboardUtils.hideKeyboard(searchView.getEditText(), context);
        if (searchItem.isMusicItem()) {
            Music music = ((MusicItem) searchItem).getMusic();
            if (view.getId() != R.id.music_item_menu) {
                // Queue setting 1 plays from getMusicItems; any other value uses getSetItems.
                // collectMusic may return null, and that value goes to playMusic unchanged.
                int queue = MusicPreferences.getInstance().getQueueForSearching();
                List<Music> list = collectMusic(adapter, queue == 1);
                PlayerManager.getInstance().playMusic(list, music, 2);
            } else {
                // Item menus open once; a too-quick repeat tap just hides the keyboard.
                if (ConnectivityUtil.isConnected()) {
                    MusicBottomDialog.newInstance(musicSet, music)
                            .show(((BaseActivity) context).obtainFragmentManager(), null);
                }
            }
        } else {
            MusicSet set = ((MusicSetItem) searchItem).getMusicSet();
            if (view.getId() != R.id.music_item_menu) {
                ActivityRelativeAlbum.open(context, set, true);
            } else {
                // As with songs, the set menu dialog opens only when a connection is available.
                if (ConnectivityUtil.isConnected()) {
                    MusicSetMenuDialog.newInstance(set).show(((BaseActivity) context).obtainFragmentManager(), null);
                }
            }
        }
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object object, View view) {
        if ("youtubeItemView".equals(object)) {
            // Chooses a faint overlay color by light or dark theme for the YouTube row's rounded
            // background, and claims the "youtubeItemView" key.
            view.setBackground(ColorUtil.createRoundSelector(binder.isLightTheme() ? 0x0D000000 : 0x0DFFFFFF, binder.getBackgroundColor(), 1000));
            return true;
        }
        return super.applyTheme(binder, object, view);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        youtubeDescription.setText(query);
        // Visibility uses the untrimmed query but filtering uses the trimmed, lower-cased one. For
        // example, "  Rock " filters as "rock", and "   " shows the row while filtering on an
        // empty string.
        ViewUtil.setGone(youtubeItem, !showYoutubeSearch || query.isEmpty());
        adapter.filter(query.trim().toLowerCase());
        updateEmptyState();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on every change, so a submit only hides the keyboard.
        KeyboardUtils.hideKeyboard(searchView.getEditText(), context);
        return false;
    }

}

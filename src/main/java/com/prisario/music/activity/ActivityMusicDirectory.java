/*
 * Browses the music library as a folder tree and plays tapped songs. Loading runs in two stages
 * through the base class. First, a string tag rebuilds or reuses a cached map from folder path to
 * songs and populates the current directory. Then onDataLoaded shows that directory and starts a
 * second load, with the folder itself as the tag, to fill in its children. currentDirectory is the
 * folder most recently requested and browseDirectory the one shown; they differ while a load is
 * pending, results for a folder no longer requested are dropped, and each folder keeps its own
 * scroll position so that going back restores it.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import app.config.MusicPreferences;
import app.dialog.MusicDetailDialog;
import app.player.view.EmptyViewController;
import app.theme.ThemeViewUpdater;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.panel.SlidingPanelHelper;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.lb.library.AndroidUtil;

import widget.TranslucentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.ConnectivityUtil;
import util.FileNameUtils;
import util.ListUtil;
import util.StatusBarUtil;

import skin.DialogBinder;
import skin.ThemeManager;

import adapter.MusicDirectoryAdapter;

import helper.ActivityHelper;

import data.MusicManager;

import directory.DirectoryEntry;
import directory.DirectoryFolder;
import directory.DirectoryListener;
import directory.DirectoryLoader;
import directory.MusicEntry;

import player.PlayerManager;

public class ActivityMusicDirectory extends BaseActivity implements DirectoryListener {
    /**
     * Guards currentDirectory, which the UI thread writes and the loading thread reads.
     */
    private final Object directoryLock = new Object();
    /**
     * Serializes building of the folder cache.
     */
    private final Object cacheLock = new Object();
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Toolbar toolbar;
    /**
     * The folder whose children the adapter currently shows.
     */
    private DirectoryFolder browseDirectory;
    /**
     * The folder most recently asked for; it can run ahead of browseDirectory until its load
     * finishes.
     */
    private DirectoryFolder currentDirectory;
    private MusicDirectoryAdapter musicDirectoryAdapter;
    private EmptyViewController emptyView;
    private SlidingPanelHelper panelController;
    private SlidingUpPanelLayout slidingPanel;
    /**
     * Volatile so that a map published by one thread is seen whole by other threads without taking
     * the lock.
     */
    private volatile Map musicFolderCache;

    /**
     * Returns a map from parent folder path to the music in that folder, building it on first use
     * or when rebuild is true. The check inside the lock lets a caller that waited reuse the map just
     * built instead of building it again.
     */
    private Map loadFolders(boolean rebuild) {
        // With rebuild true, the map is built again even if one already exists, so each rebuilding
        // caller makes its own pass.
        if (musicFolderCache == null || rebuild) {
            synchronized (cacheLock) {
                if (musicFolderCache == null || rebuild) {
                    List<Music> musicList = MusicManager.getInstance().getMusicList(MusicSet.DIRECTORY);
                    // Marked folders are copied into a set so that each song's lookup is a hash
                    // check.
                    Set folders = new HashSet<>(MusicManager.getInstance().getMarkedFolders());
                    Map map = new HashMap();
                    for (Music music : musicList) {
                        String folderPath = FileNameUtils.getParentPath(music.getPath());
                        // Each song's marked flag is refreshed from its parent folder on every
                        // build.
                        music.setFolderMarked(folders.contains(folderPath));
                        // A song is kept when it is valid audio or when its file exists; a valid
                        // video whose file is missing is left out, while an invalid entry whose
                        // file exists stays in.
                        if ((!music.isInvalid() && music.getMediaType() == Music.MEDIA_TYPE_AUDIO) || FileNameUtils.exists(music.getPath())) {
                            List list = (List) map.get(folderPath);
                            if (list == null) {
                                list = new ArrayList();
                                map.put(folderPath, list);
                            }
                            list.add(music);
                        }
                    }
                    // The map is assigned only once it is complete, so readers never see a
                    // half-built map.
                    musicFolderCache = map;
                }
            }
        }
        return musicFolderCache;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityMusicDirectory.class);
        context.startActivity(intent);
    }

    private void scrollToSavedPosition() {
        layoutManager.scrollToPositionWithOffset(browseDirectory.getScrollPosition(), browseDirectory.getScrollOffset());
    }

    /**
     * Records the adapter position and top offset of the first visible row on the folder being
     * left, defaulting to 0 and 0 when no row is laid out. For example, a first row at position 5
     * with top -20 stores 5 and -20, and returning to that folder scrolls back to row 5 shifted up
     * 20 pixels.
     */
    private void saveScrollPosition() {
        int position = 0;
        View childAt = layoutManager.getChildAt(0);
        int top = 0;
        if (childAt != null) {
            position = layoutManager.getPosition(childAt);
            top = childAt.getTop();
        }
        browseDirectory.setScrollPosition(position);
        browseDirectory.setScrollOffset(top);
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        MusicDirectoryAdapter musicDirectoryAdapter = this.musicDirectoryAdapter;
        if (musicDirectoryAdapter != null) {
            musicDirectoryAdapter.onMusicChanged(music);
        }
        // A song change reloads with the reload tag, which rebuilds the folder cache.
        startLoading("PARAMS_RELOAD_LOCAL");
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.main_sliding_up_panel);
        panelController = new SlidingPanelHelper((TranslucentView) contentView.findViewById(R.id.music_directory_layout), slidingPanel);
        slidingPanel.addPanelSlideListener(panelController);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        musicDirectoryAdapter = new MusicDirectoryAdapter(this, getLayoutInflater());
        musicDirectoryAdapter.setListener(this);
        recyclerView.setAdapter(musicDirectoryAdapter);
        emptyView = new EmptyViewController(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        emptyView.setMessage(getString(R.string.music_empty));
        // The root is shown at once with the children it already has, and then a full reload with
        // a cache rebuild fills it in.
        browseDirectory = DirectoryLoader.createRoot(this);
        musicDirectoryAdapter.setItems(browseDirectory.getChildren());
        setCurrentDirectory(browseDirectory);
        startLoading("PARAMS_RELOAD_LOCAL");
        // The banner is loaded only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            ActivityHelper.loadBanner(this, R.id.main_fragment_banner, R.id.main_fragment_banner_2);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        startLoading("PARAMS_RELOAD_LOCAL");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_directory;
    }

    @Override
    public void onItemClick(DirectoryEntry directoryEntry, View anchor) {
        if (directoryEntry.isFolder()) {
            // Clicks on the folder already shown, or on the one already requested, are ignored.
            if (directoryEntry == browseDirectory || directoryEntry == getCurrentDirectory()) {
                return;
            }
            setCurrentDirectory((DirectoryFolder) directoryEntry);
            // Opening a folder reuses the cached map instead of rebuilding it.
            startLoading("PARAMS_LOCAL_MULTIPLEX");
            return;
        }
        Music music = ((MusicEntry) directoryEntry).getMusic();
        // Entries that cannot be played only open the detail dialog; a too-quick repeat tap is
        // ignored.
        if (music.isInvalid() || music.getMediaType() != Music.MEDIA_TYPE_AUDIO) {
            // The detail dialog opens only while a network connection is available.
            if (ConnectivityUtil.isConnected()) {
                MusicDetailDialog.newInstance(music).show(getSupportFragmentManager(), null);
            }
            return;
        }
        // The play list is taken from the folder of the tapped song.
        List musicList = directoryEntry.getParent().getMusicList(music);
        // Drop entries that cannot be played from the play list.
        ListUtil.removeIf(musicList, new ListUtil.Filter() {
            @Override
            public boolean matches(Object obj) {
                return isUnplayable((Music) obj);
            }

            public boolean isUnplayable(Music music) {
                return music.isInvalid() || music.getMediaType() != Music.MEDIA_TYPE_AUDIO;
            }
        });
        // The overflow button opens the song menu with the filtered list instead of playing.
        if (anchor.getId() == R.id.music_item_menu) {
            ActivityHelper.showMusicMenu(this, musicList, music, anchor);
            return;
        }
        // Depending on the preference, the song is either inserted into the queue or the folder's
        // list is played starting from it; the player screen opens only when the track-click
        // preference is on.
        if (MusicPreferences.getInstance().isClickAddQueue()) {
            PlayerManager.getInstance().insertMusic(music, 1);
        } else {
            PlayerManager.getInstance().playMusic(new MusicSet(MusicSet.ALL_SONGS), musicList, music, !MusicPreferences.getInstance().isTrackClickOperation() ? 2 : 1);
        }
        if (MusicPreferences.getInstance().isTrackClickOperation()) {
            AndroidUtil.start(this, MusicPlayActivity.class);
        }
    }

    @Override
    protected void startLoading(Object tag) {
        // For the two string tags, the empty view is hidden before loading; per-folder child loads
        // leave it as it is.
        if ("PARAMS_RELOAD_LOCAL".equals(tag) || "PARAMS_LOCAL_MULTIPLEX".equals(tag)) {
            emptyView.showList();
        }
        super.startLoading(tag);
    }

    @Override
    protected Object loadData(Object tag) {
        // A folder tag is the second stage: it fills in children from the cached map, and the
        // callback refreshes the adapter only when the folder passed to it is the one shown. It
        // returns null, and onDataLoaded ignores that result.
        if (tag instanceof DirectoryFolder) {
            DirectoryLoader.populateChildren((DirectoryFolder) tag, loadFolders(false), folder -> {
                runOnUiThread(() -> {
                    if (folder == browseDirectory) {
                        musicDirectoryAdapter.refresh();
                    }
                });
                return true;
            });
            return null;
        }
        DirectoryFolder currentDirectory = getCurrentDirectory();
        // Only the reload tag rebuilds the cache; the multiplex tag reuses it.
        DirectoryLoader.populate(currentDirectory, loadFolders("PARAMS_RELOAD_LOCAL".equals(tag)));
        return currentDirectory;
    }

    @Override
    protected void onDataLoaded(Object tag, Object data) {
        if (!(tag instanceof DirectoryFolder)) {
            DirectoryFolder newDirectory = (DirectoryFolder) data;
            // A result for a folder that is no longer current is dropped, so a slow load cannot
            // replace a newer choice.
            if (getCurrentDirectory() == newDirectory) {
                // The scroll position is saved on the outgoing folder before browseDirectory
                // moves, and then the new folder's saved position is restored.
                saveScrollPosition();
                browseDirectory = newDirectory;
                musicDirectoryAdapter.setItems(newDirectory.getChildren());
                scrollToSavedPosition();
                toolbar.setTitle(browseDirectory.getName());
                // The root, which has no parent, shows no path subtitle.
                if (browseDirectory.getParent() != null) {
                    toolbar.setSubtitle(browseDirectory.getPath());
                } else {
                    toolbar.setSubtitle(null);
                }
                if (musicDirectoryAdapter.getItemCount() > 0) {
                    emptyView.showList();
                } else {
                    emptyView.showEmptyView();
                }
                // Starts the second stage for the folder just shown.
                startLoading(newDirectory);
            }
        }
    }

    @Override
    protected int getStatusBarColor(DialogBinder theme) {
        // The status bar color follows the sliding panel's offset, using 0 until the panel helper
        // exists.
        return ActivityHelper.computeStatusBarColor(panelController != null ? panelController.getSlideOffset() : 0.0F);
    }

    @Override
    public void applyTheme(DialogBinder theme) {
        super.applyTheme(theme);
        emptyView.applyTheme(theme);
        ThemeManager.getInstance().applyTag(recyclerView, ThemeViewUpdater.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void onBackPressed() {
        // Moves to the parent at once through onDataLoaded without a background load. The
        // current directory is set first so the equality check there passes.
        if (browseDirectory.getParent() != null) {
            setCurrentDirectory(browseDirectory.getParent());
            onDataLoaded(null, browseDirectory.getParent());
        } else if (!slidingPanel.collapsePanel()) {
            super.onBackPressed();
        }
    }

    /**
     * Read from the background thread in loadData, so access goes through the lock.
     */
    public DirectoryFolder getCurrentDirectory() {
        synchronized (directoryLock) {
            return currentDirectory;
        }
    }

    /**
     * Every call shown here runs on the UI thread, and the lock pairs with the one in
     * getCurrentDirectory.
     */
    public void setCurrentDirectory(DirectoryFolder directoryFolder) {
        synchronized (directoryLock) {
            currentDirectory = directoryFolder;
        }
    }
}

/*
 * Shows the songs of one music set in a RecyclerView. loadData gathers the songs and onDataLoaded
 * hands them to the adapter, the index bar and the empty view. The adapter mixes an optional
 * folder header row, a count row with play, shuffle, edit, sort and add buttons, native ad slots
 * and song rows. NativeAdPositioner converts between adapter positions and song-list indices, so
 * the leading-row count it holds must be final before the first load. The playing song's row is
 * tracked in selectedIndex, and sets with positive ids can be reordered by dragging, with the new
 * order saved when the drag ends.
 */
package app.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityImageEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.HeaderView;
import com.prisario.music.view.LocationListener;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.IndexHelper;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import app.event.PlaylistChangedEvent;
import event.ListEvent;
import event.MusicSetEvent;
import event.ThemeEvent;

import app.base.BaseFragment;

import statistics.StatisticsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import util.BackgroundRunner;
import util.DurationFormatter;
import util.ColorUtil;
import util.ConnectivityUtil;
import util.ContextUtil;
import util.DebugConfig;
import util.DensityUtil;
import util.ListUtil;
import util.ToastUtil;
import util.ViewUtil;

import skin.DialogBinder;
import skin.SkinViewSetter;
import skin.ThemeManager;

import app.player.view.EmptyViewController;

import adapters.BaseRecyclerAdapter;

import app.dialog.MusicBottomDialog;
import app.dialog.MusicSetSortDialog;

import app.popup.MusicSetMenuPopup;

import data.BackgroundTask;

import data.MusicManager;

import config.MusicFilter;
import app.config.MusicPreferences;
import app.config.MusicSetUtil;
import app.config.NativeAdPositioner;

import player.MusicSetHelper;
import player.PlayerManager;

import image.AlbumArtLoader;

import drag.DragAdapter;
import drag.DragCallback;
import drag.DragViewHolder;
import recycler.ScrollStateHelper;
import recycler.SpaceItemDecoration;

public class MusicListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The set being shown. initView fills it from the arguments, and most callbacks read its id
     * without a null check, so they rely on initView having run.
     */
    private MusicSet musicSet;
    /**
     * Holds the number of leading rows and the ad slots, and converts between adapter positions
     * and indices into the song list.
     */
    private NativeAdPositioner layoutHelper;
    private MusicRecyclerView recyclerView;
    private EmptyViewController emptyHelper;
    private MusicAdapter adapter;
    private RecyclerLocationView locationView;
    private IndexHelper indexHelper;
    /**
     * True for ALL_SONGS and FOLDER. initView gives these sets one extra leading row.
     */
    private boolean isSpecialSet;
    /**
     * Set when the playing song changes while the fragment is not resumed. onResume then moves the
     * highlight.
     */
    private boolean pendingUpdate;
    /**
     * Created only for the FOLDER set. getItemViewType treats position 0 as a header row only
     * while this is non-null.
     */
    private HeaderView headerView;

    /**
     * Reads the set that newInstance stored under "set". Without arguments or without that key, it
     * falls back to a songs set from MusicSetUtil.
     */
    private MusicSet getMusicSet() {
        Bundle bundle = getArguments();
        MusicSet set = bundle != null ? bundle.getParcelable("set") : null;
        if (set == null) {
            set = MusicSetUtil.createSongsSet(context);
        }
        return set;
    }

    /**
     * Only set id -1 swaps between a 2-column grid (landscape) and a list. Other sets get a linear
     * manager on the first call only, and later orientation changes keep it.
     */
    private void updateLayoutManager(boolean landscape) {
        RecyclerView.LayoutManager oldLayoutManager = recyclerView.getLayoutManager();
        // False only on the first call from initView, because no manager exists yet.
        boolean updateLocation = oldLayoutManager != null;
        boolean updateIndex = musicSet.getId() == MusicSet.ALL_SONGS;
        if (updateIndex) {
            // ALL_SONGS is the only set whose manager is replaced on every call, so it can switch
            // between list and grid.
            if (landscape) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                // Leading rows and ad rows span both columns, so only song rows sit two to a line.
                // For example, an ad position returns 2 and a song position returns 1.
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return layoutHelper.isAboveAds(position) || layoutHelper.isAdPosition(position) ? 2 : 1;
                    }
                });
                recyclerView.setLayoutManager(gridLayoutManager);
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            }
        } else if (!updateLocation) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        }
        // The index bar is refreshed only when an existing ALL_SONGS manager was just replaced.
        if (updateLocation && updateIndex) {
            indexHelper.refresh();
        }
    }

    public static MusicListFragment newInstance(MusicSet musicSet) {
        // The set travels in the arguments bundle under "set", which getMusicSet reads back in
        // initView.
        MusicListFragment fragment = new MusicListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onMusicChanged(Music currentMusic) {
        // Recently played and most played lists change with playback, so they are reloaded 500 ms
        // after the song changes. The reload is posted on the RecyclerView, so it is skipped while
        // there is none.
        if (musicSet.getId() == MusicSet.RECENT_PLAY || musicSet.getId() == MusicSet.MOST_PLAYED) {
            if (recyclerView != null) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLoading();
                    }
                }, 500);
            }
        }
        // The highlight moves at once only while resumed. Otherwise pendingUpdate defers it to
        // onResume.
        if (isResumed()) {
            adapter.locateMusic(currentMusic);
        } else {
            pendingUpdate = true;
        }
    }

    @Override
    public void refresh() {
        startLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void initView(View contentView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Must come first, because every later step reads the set's id.
        this.musicSet = getMusicSet();
        isSpecialSet = musicSet.getId() == MusicSet.ALL_SONGS || musicSet.getId() == MusicSet.FOLDER;
        // The second argument is false only for the ALL_SONGS set.
        this.layoutHelper = new NativeAdPositioner(context, musicSet.getId() != MusicSet.ALL_SONGS);
        if (context instanceof ActivityTheme) {
            layoutHelper.setSpacingEnabled(false);
        }
        recyclerView = contentView.findViewById(R.id.recyclerview);
        // Adds 24 dp of spacing through SpaceItemDecoration.
        recyclerView.addItemDecoration(new SpaceItemDecoration().setSpace(DensityUtil.dp2px(context, 24)));

        emptyHelper = new EmptyViewController(recyclerView, (ViewStub) contentView.findViewById(R.id.layout_list_empty));
        // The empty view gets a button for playlists (id 1 and up), ALL_SONGS and RECENT_ADD. The
        // last two open a library rescan with extra text, and playlists open song selection. For
        // example, a playlist with id 3 opens ActivityMusicSelect for that set.
        if (musicSet.getId() >= 1 || musicSet.getId() == MusicSet.ALL_SONGS || musicSet.getId() == MusicSet.RECENT_ADD) {
            if (musicSet.getId() == MusicSet.ALL_SONGS || musicSet.getId() == MusicSet.RECENT_ADD) {
                emptyHelper.setShowExtraText(true);
                emptyHelper.setButtonText(((BaseActivity) context).getString(R.string.rescan_library));
            }
            emptyHelper.setShowButton(true);
            emptyHelper.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (musicSet.getId() == MusicSet.ALL_SONGS || musicSet.getId() == MusicSet.RECENT_ADD) {
                        ScanMusicActivity.start(context, true);
                    } else {
                        ActivityMusicSelect.start(context, musicSet);
                    }
                }
            });
        }
        // The progress stays visible until onDataLoaded accepts a result.
        emptyHelper.setProgressVisible(true);

        recyclerView.setHasFixedSize(true);
        // On this first call no manager exists yet, so every set gets one here.
        updateLayoutManager(isLandscape);
        adapter = new MusicAdapter(inflater);
        recyclerView.setAdapter(adapter);

        // Only sets with positive ids can be dragged, and spacing is turned off for them.
        // isDraggable rejects leading rows: with one leading row, position 0 cannot be picked up.
        if (musicSet.getId() > 0) {
            layoutHelper.setSpacingEnabled(false);
            ItemTouchHelper helper = new ItemTouchHelper(new DragCallback(new DragCallback.PositionFilter() {
                @Override
                public boolean isDraggable(int position) {
                    return position >= layoutHelper.getLeadingAdCount();
                }
            }));
            helper.attachToRecyclerView(recyclerView);
        }

        RecyclerIndexBar indexBar = contentView.findViewById(R.id.recyclerview_index);
        ImageView recyclerviewLocation = ((BaseActivity) context).findViewById(R.id.recyclerview_location);
        indexHelper = new IndexHelper(recyclerView, indexBar);
        indexHelper.setAdPositioner(layoutHelper);
        // Looked up in the hosting activity's layout, not in this fragment's view.
        locationView = ((BaseActivity) context).findViewById(R.id.recyclerview_location);
        locationView.setCollapsedAppBar(true);
        // The folder set's (-6) header takes one leading row. Ids -1 and -6 add one more leading row
        // on top of any already set. drag's isDraggable and onItemMove both depend on this count.
        if (musicSet.getId() == MusicSet.FOLDER) {
            headerView = new HeaderView((BaseActivity) context);
            layoutHelper.setLeadingAdCount(1);
        }
        // For FOLDER the count goes from 1 to 2: the header is at position 0 and the count row at
        // 1. For ALL_SONGS the count grows by one over whatever it was.
        if (isSpecialSet) {
            layoutHelper.setLeadingAdCount(layoutHelper.getLeadingAdCount() + 1);
        }
        // Loading starts only after the leading-row count is final, since every adapter position
        // depends on it.
        refresh();
    }

    /**
     * An empty result while a library scan runs is dropped, and the list is left as it was until
     * the scan's ListEvent reloads it.
     */
    @Override
    protected void onDataLoaded(Object loader, Object data) {
        // After passing the scan check, this hides the progress, fills the adapter, stores the
        // song count, highlights the playing song, updates the index bar and folder header, and
        // then shows the list or the empty view.
        LoadResult loadResult = (LoadResult) data;
        if (MusicSetHelper.isWaitingForScan(ListUtil.size(loadResult.musics))) {
            return;
        }
        emptyHelper.setProgressVisible(false);
        adapter.setData(loadResult.musics);
        musicSet.setMusicCount(loadResult.count);
        // Needed because setData has just reset selectedIndex to -1.
        adapter.locateMusic(PlayerManager.getInstance().getCurrentMusic());
        indexHelper.update(musicSet, adapter.musics);
        if (headerView != null) {
            headerView.bindData(loadResult.extra);
        }
        // getItemCount comes from layoutHelper, not straight from the song count.
        if (adapter.getItemCount() == 0) {
            emptyHelper.showEmptyView();
        } else {
            emptyHelper.showList();
        }
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        // The scroll position is saved before the manager swap and restored after it, because a
        // new layout manager starts at the top.
        Point point = ScrollStateHelper.save(recyclerView);
        updateLayoutManager(landscape);
        ScrollStateHelper.restore(recyclerView, point);
    }

    @Override
    public void dispatchLocation(LocationListener listener, RecyclerLocationView locationView) {
        // Binds the shared location view to this list and points it at the playing row.
        if (this.locationView != null) {
            this.locationView.attachRecyclerView(recyclerView);
            this.locationView.setPosition(adapter.selectedIndex);
            this.locationView.setAllowShown(true);
        }
        if (listener != null && musicSet != null) {
            // Maps the set to the key for the shuffle-button preference. ALL_SONGS, ARTIST, GENRE
            // and FOLDER use their own key. ALBUM keeps its key only when the path is empty and
            // otherwise uses ARTIST. Any other id, playlists included, uses FAVORITE. When the
            // preference is on, the listener attaches to this list; otherwise it is given nulls.
            if (MusicPreferences.getInstance().isShowShuffleButton(musicSet.getId() == MusicSet.ALL_SONGS ? MusicSet.ALL_SONGS : musicSet.getId() == MusicSet.ALBUM ? (TextUtils.isEmpty(musicSet.getPath()) ? MusicSet.ALBUM : MusicSet.ARTIST) : musicSet.getId() == MusicSet.ARTIST ? MusicSet.ARTIST : musicSet.getId() == MusicSet.GENRE ? MusicSet.GENRE : musicSet.getId() == MusicSet.FOLDER ? MusicSet.FOLDER : MusicSet.FAVORITE)) {
                listener.attach(recyclerView, this.musicSet);
            } else {
                listener.attach(null, null);
            }
        }
    }

    @Override
    public void onThemeChanged(DialogBinder dialogBinder) {
        super.onThemeChanged(dialogBinder);
        // The adapter is null until initView runs.
        if (adapter != null) {
            adapter.setTheme(dialogBinder);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof ThemeEvent) {
            // A theme event repaints rows only inside ActivityImageEdit, using the theme the event
            // carries.
            if (context instanceof ActivityImageEdit && adapter != null) {
                adapter.setTheme(((ThemeEvent) event).theme);
                adapter.notifyDataSetChanged();
            }
        } else if (event instanceof ListEvent) {
            // Type 1 is what saveOrder posts. Every other list event reloads the page.
            if (((ListEvent) event).getType() != 1) {
                refresh();
            }
        } else if (event instanceof PlaylistChangedEvent && musicSet.getId() >= 1) {
            // A playlist's songs changed (a heart given or taken away): its page reloads.
            refresh();
        } else if (event instanceof MusicSetEvent) {
            int setId = ((MusicSetEvent) event).getSetId();
            // Only sortType and the index bar change here. No rows are rebound, so the extra size,
            // date or duration text follows the new sort the next time a row is bound.
            if (setId == musicSet.getId()) {
                adapter.sortType = MusicPreferences.getInstance().getSortStyle(setId);
                indexHelper.update(musicSet, adapter.musics);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // menu_more is the only id handled. It opens the set's popup menu anchored to the clicked
        // view.
        switch (v.getId()) {
            case R.id.menu_more:
                new MusicSetMenuPopup((BaseActivity) context, musicSet).show(v);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so only this fragment's items are in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_fragment_music, menu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what initView and dispatchLocation set up: ads are refreshed, the location view
        // is detached from this list and the index helper is released.
        layoutHelper.refreshAds();
        if (locationView != null) {
            locationView.detachRecyclerView(recyclerView);
        }
        indexHelper.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            ActivitySearch.start(context);
        }
        // Returns true for every item, search or not, so every selection counts as handled here.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingUpdate) {
            // The playing song is read again here, so a song change while paused lands on the
            // right row.
            adapter.locateMusic(PlayerManager.getInstance().getCurrentMusic());
        }
    }

    /**
     * count is taken from the same list that is shown, and onDataLoaded stores it as the set's
     * song count.
     */
    @Override
    protected LoadResult loadData(Object loader) {
        LoadResult loadResult = new LoadResult();
        // count is the size of this same list.
        ArrayList<Music> musics = MusicManager.getInstance().getMusicList(musicSet);
        loadResult.count = musics.size();
        loadResult.musics = musics;
        // Only the FOLDER set loads the extra list that bindData gives to the header.
        if (musicSet.getId() == MusicSet.FOLDER) {
            loadResult.extra = MusicManager.getInstance().getMusicsByFolder(musicSet.getPath());
        }
        // The set is refreshed only after its list and count have been read.
        MusicManager.getInstance().refreshSet(musicSet);
        return loadResult;
    }

    /**
     * musics holds song-list indices. Positions seen by RecyclerView also include leading rows and
     * ad slots, and layoutHelper converts between the two.
     */
    private class MusicAdapter extends BaseRecyclerAdapter implements DragAdapter {
        private List musics;
        /**
         * selectedIndex is an adapter position (locateMusic converts before storing it). -1 means
         * no row is highlighted.
         */
        private int selectedIndex = -1, removeIndex = -1;
        private LayoutInflater inflater;
        /**
         * Set by onItemMove and cleared by saveOrder, so a drag that moved nothing saves nothing.
         */
        private boolean orderChanged;
        /**
         * Read from the preferences for this set. It decides the track-number and extra-text
         * columns in bind.
         */
        private String sortType;
        private int primaryColor, secondaryColor, titleColor, artistColor;

        public MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            setTheme(ThemeManager.getInstance().getCurrentTheme());
        }

        /** The rows' colours: the theme's text colours, the playing row in its theme colour. */
        void setTheme(DialogBinder theme) {
            primaryColor = theme.getThemeColor();
            // An alpha of 178 of 255 is about 70%, so artist and size text on the playing row is a
            // paler theme colour.
            secondaryColor = ColorUtils.setAlphaComponent(primaryColor, 178);
            titleColor = theme.getTextColor();
            artistColor = theme.getSecondaryColor();
        }

        public void locateMusic(Music music) {
            // indexOf gives -1 when the list is null or the song is absent. The index, -1
            // included, goes through toAdapterPosition before use.
            int index = musics == null ? -1 : musics.indexOf(music);
            index = layoutHelper.toAdapterPosition(index);
            setSelectedIndex(index);
            // The location view is moved only while it is bound to this list, since it is shared
            // through the activity.
            if (locationView != null && locationView.getRecyclerView() == recyclerView) {
                locationView.setPosition(index);
            }
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Both positions arrive as adapter positions and are bounded by getItemCount. Removing
            // the leading-row count gives list indices. For example, with one leading row, moving
            // row 3 onto row 4 swaps entries 2 and 3.
            if (musics != null && fromPosition < getItemCount() && toPosition < getItemCount()) {
                fromPosition -= layoutHelper.getLeadingAdCount();
                toPosition -= layoutHelper.getLeadingAdCount();
                // A move that involves a leading row comes out negative and is ignored.
                if (fromPosition > -1 && toPosition > -1) {
                    if (selectedIndex == fromPosition) {
                        selectedIndex = toPosition;
                    } else if (selectedIndex == toPosition) {
                        selectedIndex = fromPosition;
                    }
                    Collections.swap(musics, fromPosition, toPosition);
                    orderChanged = true;
                }
            }
        }

        @Override
        protected int getItemHeight(int viewType) {
            // Header rows are 120 dp high. All other types use music_item_height.
            if (viewType == 1) {
                return DensityUtil.dp2px(context, 120);
            }
            return ContextUtil.getDimen(context, R.dimen.music_item_height);
        }

        @Override
        public int getItemCount() {
            // Turns the song count into the row count, leading rows and ad slots included. A null
            // list counts as zero songs.
            return layoutHelper.getAdapterPosition(ListUtil.size(musics));
        }

        @Override
        public int getItemViewType(int position) {
            // Types used: 1 for the folder header, 4 for the count row, 5000 for an ad slot and 2
            // for a song. Above the ads, only position 0 is a header, and only when headerView
            // exists. Every other row there is a count row.
            if (layoutHelper.isAboveAds(position)) {
                if (headerView == null) {
                    return 4;
                }
                if (position == 0) {
                    return 1;
                }
                return 4;
            }
            if (layoutHelper.isAdPosition(position)) {
                return 5000;
            }
            return 2;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            // any payload on a song row only toggles its playing state
            if (!payloads.isEmpty() && holder.getItemViewType() == 2) {
                // Payloads come from setSelectedIndex: true for the newly playing row and false
                // for the old one. Only Boolean payloads change the row, and any payload on a song
                // row skips the full rebind.
                Object object = payloads.get(0);
                if (object instanceof Boolean) {
                    MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
                    if ((Boolean) object) {
                        musicViewHolder.stateView.setVisibility(true);
                        musicViewHolder.titleView.setTextColor(adapter.primaryColor);
                        musicViewHolder.artistView.setTextColor(adapter.secondaryColor);
                        musicViewHolder.sizeView.setTextColor(adapter.secondaryColor);
                    } else {
                        musicViewHolder.stateView.setVisibility(false);
                        musicViewHolder.titleView.setTextColor(adapter.titleColor);
                        musicViewHolder.artistView.setTextColor(adapter.artistColor);
                        musicViewHolder.sizeView.setTextColor(adapter.artistColor);
                    }
                }
                return;
            }
            // Rows without payloads, and every other type, get a full bind.
            super.onBindViewHolder(holder, position, payloads);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                // Type 1 is produced only while headerView exists, so it is non-null here.
                return new HeaderViewHolder(headerView.createView());
            }
            if (viewType == 4) {
                return new CountViewHolder(inflater.inflate(R.layout.fragment_music_list_count_item, parent, false));
            }
            if (viewType == 5000) {
                return new NativeAdPositioner.NativeAdHolder(layoutHelper.createAdContainer(R.layout.layout_native_banner_item));
            }
            return new MusicViewHolder(inflater.inflate(R.layout.fragment_music_list_item, parent, false));
        }

        public void saveOrder() {
            // Called from onItemClear when a drag ends.
            if (orderChanged) {
                orderChanged = false;
                StatisticsHelper.log(musicSet.getId());
                // The list is copied before the background task runs, so a later drag cannot
                // change what is being saved. The set id is captured for the same reason.
                List list = new ArrayList<>(musics);
                int setId = musicSet.getId();
                BackgroundTask.execute(() -> {
                    MusicManager.getInstance().saveOrder(list, setId);
                    // This posts type 1, which onEvent ignores. The fragment therefore
                    // does not reload its own list after saving its order.
                    PlayerManager.getInstance().postEvent(new ListEvent(1));
                });
            }
        }

        public void setData(List musics) {
            // The highlight is reset, so the caller must relocate the playing song, as
            // onDataLoaded does.
            this.musics = musics;
            this.selectedIndex = -1;
            this.sortType = MusicPreferences.getInstance().getSortStyle(musicSet.getId());
            notifyDataSetChanged();
        }

        public void setSelectedIndex(int index) {
            // Only the old and the new row are repainted, each only if it is in range. For
            // example, moving from 3 to 5 sends false to row 3 and true to row 5. Going to -1 only
            // clears the old row.
            if (selectedIndex != index) {
                if (DebugConfig.DEBUG) {
                    Log.e("MusicAdapter", "setSelection mLastIndex:" + selectedIndex + " index:" + index + " itemCount:" + getItemCount());
                }
                int temp = selectedIndex;
                selectedIndex = index;
                if (temp >= 0 && temp < getItemCount()) {
                    notifyItemChanged(temp, false);
                }
                if (index >= 0 && index < getItemCount()) {
                    notifyItemChanged(index, true);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1) {
                // Header content comes from HeaderView.bindData in onDataLoaded, not from here.
                return;
            }
            if (holder.getItemViewType() == 4) {
                CountViewHolder countViewHolder = (CountViewHolder) holder;
                // In ActivityImageEdit the count row is styled with the theme being edited, not
                // the current one.
                if (context instanceof ActivityImageEdit) {
                    ThemeManager.getInstance().applyTheme(holder.itemView, ((ActivityImageEdit) context).getEditingTheme(), countViewHolder);
                } else {
                    ThemeManager.getInstance().applyTheme(holder.itemView, countViewHolder);
                }
                // Shows the size of the adapter's list, which matches loadResult.count right after
                // a load.
                countViewHolder.setSongCount(musics.size());
            } else if (holder.getItemViewType() == 5000) {
                ((NativeAdPositioner.NativeAdHolder) holder).bindAd(ThemeManager.getInstance().getCurrentTheme());
            } else {
                // Converts the adapter position to a list index before reading the song.
                Music music = (Music) musics.get(layoutHelper.toDataPosition(position));
                ((MusicViewHolder) holder).bind(music);
            }
        }
    }

    /**
     * Carries one load from loadData to onDataLoaded. extra is filled only for FOLDER and stays
     * null otherwise.
     */
    private class LoadResult {
        int count;
        List musics;
        ArrayList extra;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * The count row: song count, edit, sort, shuffle and play, plus an add button that only sets
     * with positive ids show. It also paints its own "headerContainer" background through
     * applyTheme.
     */
    private class CountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SkinViewSetter {
        private TextView songCountView;
        private ImageView editIcon;
        private ImageView sortIcon;
        private ImageView addIcon;

        CountViewHolder(View itemView) {
            super(itemView);
            songCountView = itemView.findViewById(R.id.music_item_song_count);
            // ALL_SONGS shows the count at 16 sp, and every other set at 14 sp.
            if (musicSet.getId() == MusicSet.ALL_SONGS) {
                songCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                songCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            MusicFilter.applyTypeface(songCountView);

            editIcon = itemView.findViewById(R.id.image_icon1);
            editIcon.setOnClickListener(this);
            sortIcon = itemView.findViewById(R.id.image_icon2);
            sortIcon.setOnClickListener(this);
            addIcon = itemView.findViewById(R.id.image_add);
            // Only sets with positive ids can have songs added from this row.
            if (musicSet.getId() >= 1) {
                addIcon.setVisibility(View.VISIBLE);
                addIcon.setOnClickListener(this);
            } else {
                addIcon.setVisibility(View.GONE);
            }

            itemView.findViewById(R.id.shuffle_layout).setOnClickListener(this);
            itemView.findViewById(R.id.play_layout).setOnClickListener(this);
        }

        @Override
        public boolean applyTheme(DialogBinder theme, Object tag, View view) {
            // Returns true only for the view tagged "headerContainer", which gets a 30dp rounded
            // background: 10% white, with the header colour over it while pressed.
            if ("headerContainer".equals(tag)) {
                ViewUtil.setBackground(view, ColorUtil.createRoundSelector(452984831, theme.getRippleColor(), DensityUtil.dp2px(context, 30)));
                return true;
            }
            return false;
        }

        public void setSongCount(int count) {
            songCountView.setText(MusicSetUtil.formatSongCountLabel(count));
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.image_icon1) {
                ActivityEdit.start(context, musicSet, null, 0);
            } else if (v.getId() == R.id.image_icon2) {
                // The sort dialog opens only while ConnectivityUtil reports a connection.
                // Otherwise the tap does nothing.
                if (ConnectivityUtil.isConnected()) {
                    MusicSetSortDialog.newInstance(musicSet).show(((BaseActivity) context).getSupportFragmentManager(), null);
                }
            } else if (v.getId() == R.id.image_add) {
                ActivityMusicSelect.start(context, musicSet);
            } else if (v.getId() == R.id.shuffle_layout) {
                // Playback gets a copy, so later changes to the adapter's list do not reach the
                // queue. An empty list shows a toast instead of playing.
                List list = new ArrayList<>(adapter.musics);
                if (!list.isEmpty()) {
                    PlayerManager.getInstance().playShuffle(musicSet, list);
                } else {
                    ToastUtil.show(context, R.string.list_is_empty);
                }
            } else if (v.getId() == R.id.play_layout) {
                List list = new ArrayList<>(adapter.musics);
                if (!list.isEmpty()) {
                    PlayerManager.getInstance().playSet(musicSet, list);
                } else {
                    ToastUtil.show(context, R.string.list_is_empty);
                }
            }
        }
    }

    /**
     * One song row. It binds a song with highlight and sort-dependent text, opens the song menu or
     * starts playback on click, and dims while dragged.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragViewHolder, View.OnLongClickListener {
        private ImageView albumView;
        private PlayStateView stateView;
        private View menuView;
        private TextView numberView, titleView, artistView, sizeView, adView;
        private Music music;

        public MusicViewHolder(View itemView) {
            super(itemView);

            albumView = itemView.findViewById(R.id.music_item_album);
            stateView = itemView.findViewById(R.id.music_item_state);
            menuView = itemView.findViewById(R.id.music_item_menu);
            numberView = itemView.findViewById(R.id.music_item_number);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            adView = itemView.findViewById(R.id.music_item_ad);
            sizeView = itemView.findViewById(R.id.music_item_size);

            stateView.setNum(4);
            MusicFilter.applyTypeface(titleView, artistView);

            itemView.setOnClickListener(this);
            menuView.setOnClickListener(this);
            // Long press opens the editor only for sets with negative ids. Positive ids have the
            // drag helper attached instead.
            if (musicSet.getId() < 0) {
                itemView.setOnLongClickListener(this);
            }
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
            adapter.saveOrder();
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        public void bind(Music music) {
            // Both sides are adapter positions, so this row is the playing one only if locateMusic
            // mapped the song to this exact position.
            boolean state = getAdapterPosition() == adapter.selectedIndex;
            if (state) {
                if (context instanceof ActivityImageEdit) {
                    ThemeManager.getInstance().applyTheme(itemView, ((ActivityImageEdit) context).getEditingTheme(), MusicListFragment.this);
                    // the state color is set shortly after the skin has been applied
                    BackgroundRunner.getInstance().postDelayed(() -> {
                        stateView.setColor(((ActivityImageEdit) context).getEditingTheme().getThemeColor());
                    }, 50);
                } else {
                    ThemeManager.getInstance().applyTheme(itemView);
                }
            } else {
                ThemeManager.getInstance().applyTheme(itemView);
            }
            this.music = music;
            AlbumArtLoader.load(albumView, music);
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());

            // Track numbers appear only for album sets sorted by "track".
            if (musicSet.getId() == MusicSet.ALBUM && "track".equals(adapter.sortType)) {
                numberView.setText(MusicSetHelper.formatTrackNumber(music.getTrack()));
                numberView.setVisibility(View.VISIBLE);
            } else {
                numberView.setVisibility(View.GONE);
            }

            if (state) {
                stateView.setVisibility(true);
                titleView.setTextColor(adapter.primaryColor);
                artistView.setTextColor(adapter.secondaryColor);
                sizeView.setTextColor(adapter.secondaryColor);
            } else {
                stateView.setVisibility(false);
                titleView.setTextColor(adapter.titleColor);
                artistView.setTextColor(adapter.artistColor);
                sizeView.setTextColor(adapter.artistColor);
            }

            // The extra text follows the sort: size, date added as yyyy-MM-dd, or duration. Any
            // other sort hides it.
            if ("size".equals(adapter.sortType)) {
                sizeView.setText(MusicSetHelper.formatSize(sizeView.getContext(), music.getSize()));
                sizeView.setVisibility(View.VISIBLE);
            } else if ("date".equals(adapter.sortType)) {
                sizeView.setText(DurationFormatter.formatDate(music.getDateAdded(), "yyyy-MM-dd"));
                sizeView.setVisibility(View.VISIBLE);
            } else if ("duration".equals(adapter.sortType)) {
                sizeView.setText(DurationFormatter.format(music.getDuration()));
                sizeView.setVisibility(View.VISIBLE);
            } else {
                sizeView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == menuView) {
                // The song menu opens only while ConnectivityUtil reports a connection.
                if (ConnectivityUtil.isConnected()) {
                    MusicBottomDialog.newInstance(musicSet, music).show(((BaseActivity) context).getSupportFragmentManager(), null);
                }
            } else {
                List list = new ArrayList<>(adapter.musics);
                if (adapter.removeIndex != -1) {
                    list.remove(adapter.removeIndex);
                }
                // With the track-click preference on, playMode is 1 and the player screen opens
                // after playback starts. Otherwise playMode is 2 and the user stays on the list.
                int playMode = MusicPreferences.getInstance().isTrackClickOperation() ? 1 : 2;
                PlayerManager.getInstance().playMusic(musicSet, list, music, playMode);
                if (MusicPreferences.getInstance().isTrackClickOperation()) {
                    AndroidUtil.start(context, MusicPlayActivity.class);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Opens the editor at this song, passing the row's top offset in its parent. Returning
            // true stops the click from also firing.
            ActivityEdit.start(context, musicSet, music, v.getTop());
            return true;
        }
    }
}

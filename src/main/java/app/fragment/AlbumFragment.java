/*
 * Shows the library's music sets of one category (albums, artists, genres or folders, picked by
 * the "setId" argument) as a list or grid, with a header row, ad slots and, for folders, a footer
 * row. initContentView sets up the positioner, adapter and layout manager and then calls refresh;
 * loadData builds the list and onDataLoaded hands it to the adapter, the empty view and the index
 * bar. The NativeAdPositioner in sectionHelper is shared by the adapter, the grid span lookup and
 * the index bar, and it converts between adapter positions and list indexes. The scroll position
 * is saved to ArgumentStore when a row is clicked, and restored after each load and on resume.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.view.LocationListener;
import com.prisario.music.view.index.IndexHelper;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import adapters.BaseRecyclerAdapter;

import image.AlbumArtLoader;
import artwork.MusicSetIcons;

import base.BaseListFragment;

import data.MusicManager;

import app.dialog.MusicSetMenuDialog;
import dialog.AlbumSortDialog;
import dialog.ArtistSortDialog;
import app.dialog.SortArtistDialog;
import app.dialog.SortGenreDialog;

import event.HiddenFolderEvent;
import event.MusicListChangedEvent;
import event.MusicSetEvent;

import app.config.ActionGuard;
import config.MusicFilter;
import app.config.MusicPreferences;
import app.config.MusicSetUtil;
import app.config.NativeAdPositioner;

import java.io.File;
import java.util.List;

import player.MusicSetHelper;

import app.popup.SongListMenuPopup;

import recycler.BaseSectionAdapter;
import recycler.SpaceItemDecoration;

import skin.DialogBinder;
import skin.ThemeManager;

import util.ArgumentStore;
import util.ConnectivityUtil;
import util.ContextUtil;
import util.DensityUtil;
import util.FileNameUtils;
import util.ListUtil;
import util.ScreenUtil;
import util.ViewUtil;

import app.player.view.EmptyViewController;
import app.player.view.FolderFooterViewHolder;

public class AlbumFragment extends BaseListFragment {

    /**
     * MusicSet category id taken from the "setId" argument, or ALBUM when there is none. It
     * decides the data, the row layouts, the header label and which sort dialog opens.
     */
    public int category;
    /**
     * Set to true in initContentView. It makes grid position 0 span the full row and reserves one
     * leading positioner slot for the header.
     */
    private boolean showHeader;
    /** Whether the device is a tablet: the album grid then has 3 wider-spaced columns. */
    private boolean isTablet;

    /**
     * Created after the first updateLayoutManager call, so that call skips its null-checked
     * refresh.
     */
    private IndexHelper indexBarController;
    private AlbumAdapter adapter;
    private MusicRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Maps adapter positions to list indexes around the header slot, ad slots and the trailing
     * folder-footer slot.
     */
    private NativeAdPositioner sectionHelper;
    /**
     * Switches between the loading progress, the empty message with its rescan button, and the
     * list.
     */
    private EmptyViewController emptyView;

    /**
     * The id is stored under "setId", the key initContentView reads back.
     */
    public static AlbumFragment newInstance(int setId) {
        AlbumFragment fragment = new AlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("setId", setId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Cached at attach so the layout, decoration and item-height code can read it without a
        // Context.
        isTablet = ScreenUtil.isTablet(context);
    }

    /**
     * Applies only when both the position and the offset were stored, and only once a layout
     * manager exists. It is called after data is applied and on resume, so the target rows are
     * present.
     */
    private void restoreScrollPosition() {
        Object position = ArgumentStore.get("FragmentAlbum_lastPosition", true);
        Object offset = ArgumentStore.get("FragmentAlbum_lastOffset", true);
        if (position != null && offset != null) {
            int lastPosition = (int) position;
            int lastOffset = (int) offset;
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(lastPosition, lastOffset);
            }
        }
    }

    /**
     * Records the adapter position and top offset of the first laid-out child. For example, a
     * child at position 7 with top -40 is restored by scrollToPositionWithOffset(7, -40). Being
     * exactly at the top (0, 0) stores nothing, so an earlier value stays. layoutManager is not
     * null-checked; this is only called from row clicks, after a manager exists.
     */
    private void saveScrollPosition() {
        View firstVisibleChild = layoutManager.getChildAt(0);
        if (firstVisibleChild != null) {
            int top = firstVisibleChild.getTop();
            int position = this.layoutManager.getPosition(firstVisibleChild);
            if (top != 0 || position != 0) {
                ArgumentStore.put("FragmentAlbum_lastOffset", top);
                ArgumentStore.put("FragmentAlbum_lastPosition", position);
            }
        }
    }

    @Override
    public void refresh() {
        // The new list comes back through loadData and onDataLoaded.
        startLoading();
    }

    @Override
    protected List loadData(Object obj) {
        // Entries are added to this list below, so the list MusicManager returns must accept add.
        List musicSetsByCategory = MusicManager.getInstance().getMusicSets(this.category);
        if (this.category == MusicSet.FOLDER) {
            if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                // The directory entry goes first and the hidden-folders entry last.
                // HeaderHolder.bindCount subtracts one for each when the same preference is on.
                musicSetsByCategory.add(0, MusicSetUtil.createDirectorySet(this.activity));
            }
            if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                musicSetsByCategory.add(MusicSetUtil.createHiddenFoldersSet(this.activity));
            }
        }
        return musicSetsByCategory;
    }


    /**
     * Folders are always shown as a list (viewAs 0); other categories follow the saved view-as
     * preference, where 1 means grid. The first visible position is carried over to the new
     * manager, and the adapter's grid flag is switched to match.
     */
    public void updateLayoutManager(boolean updateDecoration) {
        if (this.recyclerView != null) {
            int viewAs = this.category == MusicSet.FOLDER ? 0 : MusicPreferences.getInstance().getViewAs(this.category);
            // Read before the manager is replaced, because the new manager has laid out nothing
            // yet; -1 means there was nothing to read.
            int findFirstVisibleItemPosition = this.layoutManager != null ? this.layoutManager.findFirstVisibleItemPosition() : -1;
            if (viewAs == 1) {
                // Uses the same column count as onOrientationChanged: 3 on tablets, 2 otherwise.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, this.isTablet ? 3 : 2);
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The header and ad rows take the whole row width, and each set takes one
                        // column. With 2 columns, position 0 fills a row and positions 1 and 2
                        // share the next one.
                        if (AlbumFragment.this.showHeader && position == 0) {
                            return gridLayoutManager.getSpanCount();
                        }
                        // sectionHelper is created in initContentView before updateLayoutManager,
                        // so it is set when this lookup runs.
                        if (AlbumFragment.this.sectionHelper.isAdPosition(position)) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return 1;
                    }
                });
                this.layoutManager = gridLayoutManager;
                this.adapter.setGridMode(true);
            } else {
                this.layoutManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
                this.adapter.setGridMode(false);
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            if (findFirstVisibleItemPosition != -1) {
                // Only the position is carried over; the pixel offset within that row is lost.
                this.layoutManager.scrollToPosition(findFirstVisibleItemPosition);
            }
            // When updateDecoration is true, the spacing decoration is rebuilt for the new manager.
            if (updateDecoration) {
                updateItemDecoration();
            }
            if (this.indexBarController != null) {
                // The index bar is refreshed because its positions depend on the layout manager
                // now in use.
                this.indexBarController.refresh();
            }
        }
    }

    public void showSortMenu(View view) {
        // The popup gets the list the adapter currently holds.
        new SongListMenuPopup((BaseActivity) this.activity, this.category, this.adapter.data).show(view);
    }

    @Override
    protected void onDataLoaded(Object obj, Object data) {
        List list = (List) data;
        // An empty result while a library scan runs is not applied: the adapter, empty view and
        // index bar stay as they are until the scan's MusicListChangedEvent reloads the list.
        if (!MusicSetHelper.isWaitingForScan(ListUtil.size(list))) {
            // The progress indicator is hidden once a result is applied, whether it is empty or
            // not.
            this.emptyView.setProgressVisible(false);
            if (this.adapter != null) {
                this.adapter.setData(list);
                // The count comes from the positioner's mapping of the list size, so it includes
                // any slots the positioner adds.
                if (this.adapter.getItemCount() == 0) {
                    this.emptyView.showEmptyView();
                } else {
                    this.emptyView.showList();
                }
                // The index bar gets the raw list and the category; the positioner it maps with
                // was set in initContentView.
                this.indexBarController.update(this.category, list);
            }
            // Scrolling is restored after setData, so the stored position refers to rows that now
            // exist.
            restoreScrollPosition();
        }
    }


    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        // Spacing and column count are reapplied when the screen turns. Only grid mode
        // uses either.
        if (this.adapter != null && this.adapter.isGridMode) {
            updateItemDecoration();
            if (this.layoutManager instanceof GridLayoutManager) {
                // The column count matches the one updateLayoutManager uses.
                int i = this.isTablet ? 3 : 2;
                ((GridLayoutManager) this.layoutManager).setSpanCount(i);
            }
        }
    }

    @Override
    public void dispatchLocation(LocationListener locationListener, RecyclerLocationView recyclerLocationView) {
        // The location view is never shown here. The listener gets the recycler only when this
        // category's shuffle-button preference is on, and null otherwise.
        recyclerLocationView.setAllowShown(false);
        if (locationListener != null) {
            if (MusicPreferences.getInstance().isShowShuffleButton(this.category)) {
                locationListener.attach(recyclerView, null);
            } else {
                locationListener.attach(null, null);
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_album;
    }

    @Override
    protected void initContentView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        if (getArguments() != null) {
            this.category = getArguments().getInt("setId", MusicSet.ALBUM);
        } else {
            this.category = MusicSet.ALBUM;
        }
        this.showHeader = true;
        this.sectionHelper = new NativeAdPositioner(this.activity, true);
        if (this.activity instanceof ActivityTheme) {
            // Item spacing from the positioner is turned off when the host is ActivityTheme.
            this.sectionHelper.setSpacingEnabled(false);
        }
        if (this.showHeader) {
            // One leading slot is reserved, which the adapter reports as the header (type 100).
            this.sectionHelper.setLeadingAdCount(1);
        }
        if (this.category == MusicSet.FOLDER) {
            // Folders reserve one trailing slot, which the adapter shows as the folder footer
            // (type 12).
            this.sectionHelper.setTrailingAdCount(1);
        }
        // The base loading view is hidden because the empty view's own progress is shown instead.
        getLoadingView().setVisibility(View.GONE);
        this.recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        this.emptyView = new EmptyViewController(this.recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        this.emptyView.setShowExtraText(true);
        this.emptyView.setShowButton(true);
        this.emptyView.setButtonText(((BaseActivity) this.activity).getString(R.string.rescan_library));
        this.emptyView.setButtonClickListener(view2 -> ScanMusicActivity.start(this.activity, true));
        this.emptyView.setProgressVisible(true);
        this.adapter = new AlbumAdapter(layoutInflater);
        // Ids come from getItemId, which returns the position.
        this.adapter.setHasStableIds(true);
        this.recyclerView.setAdapter(this.adapter);
        if (this.category == MusicSet.FOLDER) {
            ((BaseActivity) this.activity).setFolderMode();
        }
        // Must come after the adapter exists, because it calls adapter.setGridMode. It also builds
        // the spacing decoration for the first time.
        updateLayoutManager(true);
        this.indexBarController = new IndexHelper(this.recyclerView, view.findViewById(R.id.recyclerview_index));
        // The index bar gets the same positioner the adapter uses.
        this.indexBarController.setAdPositioner(this.sectionHelper);
        refresh();
    }

    @Override
    public void onThemeChanged(DialogBinder dialogBinder) {
        super.onThemeChanged(dialogBinder);
        if (this.adapter != null) {
            // The adapter keeps the binder and rebinds every row with it.
            this.adapter.setTheme(dialogBinder);
        }
    }

    @Override
    public void onEvent(Object obj) {
        super.onEvent(obj);
        // A hidden-folder change or a library change reloads the data. A MusicSetEvent for this
        // category only rebuilds the layout, for example after a view-as change.
        if ((obj instanceof HiddenFolderEvent) || (obj instanceof MusicListChangedEvent)) {
            startLoading();
        } else if ((obj instanceof MusicSetEvent) && this.category == ((MusicSetEvent) obj).getSetId()) {
            updateLayoutManager(true);
        }
    }

    @Override
    public void onDestroyView() {
        // The positioner's ads are refreshed before the view is torn down.
        this.sectionHelper.refreshAds();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreScrollPosition();
    }

    /**
     * The current decoration is kept in the recycler's tag so that the next call can remove it
     * before adding another. Only grid mode gets spacing; in list mode the tag is set to null. On
     * a phone at density 3, the spacing is 18 px horizontal and 24 px vertical.
     */
    private void updateItemDecoration() {
        if (this.recyclerView == null) {
            return;
        }
        RecyclerView.ItemDecoration itemDecoration = (RecyclerView.ItemDecoration) this.recyclerView.getTag(R.id.id_recycler_divider);
        if (itemDecoration != null) {
            this.recyclerView.removeItemDecoration(itemDecoration);
            itemDecoration = null;
        }
        if (this.layoutManager instanceof GridLayoutManager) {
            int horizontal;
            int vertical;
            if (this.isTablet) {
                horizontal = DensityUtil.dp2px(this.activity, 16.0f);
                vertical = DensityUtil.dp2px(this.activity, 16.0f);
            } else {
                horizontal = DensityUtil.dp2px(this.activity, 6.0f);
                vertical = DensityUtil.dp2px(this.activity, 8.0f);
            }
            itemDecoration = new SpaceItemDecoration(horizontal, vertical);
            this.recyclerView.addItemDecoration(itemDecoration);
        }
        // Padding is cleared so the decoration alone sets the gaps.
        this.recyclerView.setPadding(0, 0, 0, 0);
        this.recyclerView.setTag(R.id.id_recycler_divider, itemDecoration);
    }


    /**
     * Holds one set row. The whole row and its menu button share this holder as their click
     * listener, and musicSet is filled in on each bind.
     */
    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        MusicSet musicSet;
        ImageView albumCover;
        ImageView menuButton;
        TextView titleView, artistView;
        View coverBackground;
        /**
         * Starts at 0, so the first click always passes the 500 ms check.
         */
        long lastClickTime;

        public ItemHolder(View view) {
            super(view);
            this.albumCover = view.findViewById(R.id.music_item_album);
            this.menuButton = view.findViewById(R.id.music_item_menu);
            this.titleView = view.findViewById(R.id.music_item_title);
            this.artistView = view.findViewById(R.id.music_item_artist);
            MusicFilter.applyTypeface(this.titleView, this.artistView);
            this.coverBackground = view.findViewById(R.id.album_grid_bg);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
            // Album subtitles are cut in the middle; other categories are cut at the end.
            if (category == MusicSet.ALBUM) {
                this.artistView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            } else {
                this.artistView.setEllipsize(TextUtils.TruncateAt.END);
            }
        }

        /**
         * Called only in grid mode, with the theme's background color.
         */
        public void applyCoverColor(int color) {
            if (this.coverBackground != null) {
                this.coverBackground.setBackgroundColor(color);
            }
            this.albumCover.setBackgroundColor(color);
        }

        @Override
        public void onClick(View view) {
            // Ignore clicks that follow the previous one within 500 ms
            if (System.currentTimeMillis() - this.lastClickTime >= 500) {
                this.lastClickTime = System.currentTimeMillis();
                // Only the menu button opens the set menu dialog, and only when ConnectivityUtil
                // reports a connection; any other click opens the entry.
                if (view != this.menuButton) {
                    // The scroll position is saved before leaving, so restoreScrollPosition can
                    // bring the list back on return.
                    saveScrollPosition();
                    // The directory and hidden-folders entries have their own screens. Folders and
                    // all other categories both open ActivityRelativeAlbum with the same
                    // arguments.
                    if (this.musicSet.getId() == MusicSet.HIDDEN_FOLDERS) {
                        ActionGuard.run(activity, true, () -> ActivityHiddenFolders.start(getFragment().activity));
                    } else if (this.musicSet.getId() == MusicSet.DIRECTORY) {
                        ActionGuard.run(activity, true, () -> ActivityMusicDirectory.start(getFragment().activity));
                    } else if (category == MusicSet.FOLDER) {
                        ActionGuard.run(activity, true, () -> {
                            ActivityRelativeAlbum.open(getFragment().activity, musicSet, true);
                        });
                    } else {
                        ActionGuard.run(activity, true, () -> {
                            ActivityRelativeAlbum.open(getFragment().activity, musicSet, true);
                        });
                    }
                } else if (ConnectivityUtil.isConnected()) {
                    MusicSetMenuDialog.newInstance(this.musicSet).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Opens the multi-select editor with the current list, this set and the row's top. The
            // two special folder entries are excluded. The long click is always consumed.
            if (this.musicSet.getId() != MusicSet.HIDDEN_FOLDERS && this.musicSet.getId() != MusicSet.DIRECTORY) {
                ActivityMusicSetEdit.launch(activity, category, adapter.data, this.musicSet, view.getTop());
            }
            return true;
        }

        private AlbumFragment getFragment(){
            return AlbumFragment.this;
        }
    }

    /**
     * Header row that shows the item count and opens the sort dialog or select-all.
     */
    private class HeaderHolder extends BaseSectionAdapter.BaseHolder implements View.OnClickListener {
        TextView countView;
        ImageView sortButton, selectAllButton;

        public HeaderHolder(View view) {
            super(view);
            this.countView = (TextView) view.findViewById(R.id.count_tv);
            this.sortButton = (ImageView) view.findViewById(R.id.image_sort_by);
            sortButton.setOnClickListener(this);
            this.selectAllButton = (ImageView) view.findViewById(R.id.image_select_all);
            this.selectAllButton.setOnClickListener(this);
            MusicFilter.applyTypeface(this.countView);
        }

        /**
         * Receives the full list size. For folders with both preferences on, 10 entries show as "8
         * folders". Categories outside the four named ones show just the number.
         */
        public void bindCount(int count) {
            // The directory and hidden-folders entries are not counted as folders
            if (category == MusicSet.FOLDER) {
                if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                    count--;
                }
                if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                    count--;
                }
            }
            String countText = String.valueOf(count);
            if (category == MusicSet.FOLDER) {
                countText = countText + " " + ((BaseActivity) activity).getString(R.string.folders);
            } else if (category == MusicSet.ALBUM) {
                countText = countText + " " + ((BaseActivity) activity).getString(R.string.albums);
            } else if (category == MusicSet.ARTIST) {
                countText = countText + " " + ((BaseActivity) activity).getString(R.string.artists);
            } else if (category == MusicSet.GENRE) {
                countText = countText + " " + ((BaseActivity) activity).getString(R.string.genres);
            }
            this.countView.setText(countText);
        }

        @Override
        public void onClick(View view) {
            if (view == this.selectAllButton) {
                // Opens the editor with no preselected set and a top of 0.
                ActivityMusicSetEdit.launch(activity, category, adapter.data, null, 0);
            } else if (view == sortButton && ConnectivityUtil.isConnected()) {
                if (category == MusicSet.FOLDER) {
                    SortArtistDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
                } else if (category == MusicSet.ALBUM) {
                    AlbumSortDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
                } else if (category == MusicSet.ARTIST) {
                    ArtistSortDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
                } else if (category == MusicSet.GENRE) {
                    SortGenreDialog.newInstance().show(((BaseActivity) activity).getSupportFragmentManager(), null);
                }
            }
        }
    }

    /**
     * Row types are 100 for the header, 5000 for an ad, 12 for the folder footer, 1 for a grid
     * item and 2 for a list item. data is read directly by the holders and the fragment.
     */
    private class AlbumAdapter extends BaseRecyclerAdapter {
        private List data;
        private LayoutInflater inflater;
        private boolean isGridMode;
        private DialogBinder theme;

        public AlbumAdapter(LayoutInflater layoutInflater) {
            this.inflater = layoutInflater;
            this.theme = ThemeManager.getInstance().getCurrentTheme();
        }

        @Override
        protected int getItemHeight(int viewType) {
            // Only grid items (type 1) get a computed height, and every other row uses the
            // standard item height. Example for a 1080 px wide portrait screen at density 3 with 2
            // columns: 540 − 2×18 + 96 + 2×24 = 648 px.
            if (viewType != 1) {
                return ContextUtil.getDimen(activity, R.dimen.music_item_height);
            }
            // Uses the manager the recycler currently holds, not the layoutManager field.
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (!(layoutManager instanceof GridLayoutManager)) {
                return ContextUtil.getDimen(activity, R.dimen.music_item_height);
            }
            int horizontal;
            int vertical;
            if (AlbumFragment.this.isTablet) {
                horizontal = DensityUtil.dp2px(AlbumFragment.this.activity, 16.0f);
                vertical = DensityUtil.dp2px(AlbumFragment.this.activity, 16.0f);
            } else {
                horizontal = DensityUtil.dp2px(AlbumFragment.this.activity, 6.0f);
                vertical = DensityUtil.dp2px(AlbumFragment.this.activity, 8.0f);
            }
            return (ScreenUtil.getScreenWidth(AlbumFragment.this.activity) / ((GridLayoutManager) layoutManager).getSpanCount()) - (horizontal * 2) + DensityUtil.dp2px(AlbumFragment.this.activity, 32.0f) + (vertical * 2);
        }

        @Override
        public int getItemCount() {
            // The list size is converted by the positioner into the adapter item count, including
            // the header, ad and footer slots.
            return AlbumFragment.this.sectionHelper.getAdapterPosition(ListUtil.size(this.data));
        }

        @Override
        public long getItemId(int position) {
            // Ids follow positions, so an id is not tied to a particular set.
            return position;
        }

        // 100: header, 5000: native ad, 12: folder footer, 1: grid item, 2: list item
        @Override
        public int getItemViewType(int position) {
            // The checks run in order: header, then ad, then footer. Any remaining position is a
            // set row in the current mode.
            if (AlbumFragment.this.sectionHelper.isAboveAds(position)) {
                return 100;
            }
            if (AlbumFragment.this.sectionHelper.isAdPosition(position)) {
                return 5000;
            }
            if (AlbumFragment.this.sectionHelper.isTrailingAd(position, ListUtil.size(this.data))) {
                return 12;
            }
            return this.isGridMode ? 1 : 2;
        }

        public void setTheme(DialogBinder dialogBinder) {
            this.theme = dialogBinder;
            notifyDataSetChanged();
        }

        public void setData(List list) {
            this.data = list;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int icon;
            // Rows are themed as they are bound, so new rows and a changed theme both reach them.
            ThemeManager.getInstance().applyTheme(holder.itemView, this.theme, AlbumFragment.this);
            if (holder.getItemViewType() == 100) {
                ((HeaderHolder) holder).bindCount(ListUtil.size(this.data));
            } else if (holder.getItemViewType() != 5000 && holder.getItemViewType() != 12) {
                // The positioner turns the adapter position into a list index, skipping the header
                // and ad slots.
                MusicSet musicSet = (MusicSet) this.data.get(AlbumFragment.this.sectionHelper.toDataPosition(position));
                ItemHolder itemHolder = (ItemHolder) holder;
                // For a set whose id equals MusicSet.FOLDER, the name is treated as a path.
                // File.getName shows only its last segment, so "/music/rock" becomes "rock".
                if (musicSet.getId() == MusicSet.FOLDER) {
                    icon = MusicSetIcons.getFolderIcon(FileNameUtils.getFileName(musicSet.getName()));
                    itemHolder.titleView.setText(new File(musicSet.getName()).getName());
                } else {
                    icon = MusicSetIcons.getIcon(musicSet.getId(), this.isGridMode);
                    itemHolder.titleView.setText(musicSet.getName());
                }
                AlbumArtLoader.load(itemHolder.albumCover, musicSet, icon);
                // The directory and hidden-folders entries show no subtitle and no menu button.
                boolean directoryOrHidden = musicSet.getId() == MusicSet.HIDDEN_FOLDERS || musicSet.getId() == MusicSet.DIRECTORY;
                ViewUtil.setGone(itemHolder.artistView, directoryOrHidden);
                ViewUtil.setGone(itemHolder.menuButton, directoryOrHidden);
                // Folders show a song-count label; other sets show the title MusicSetUtil derives
                // for them.
                if (musicSet.getId() == MusicSet.FOLDER) {
                    itemHolder.artistView.setText(MusicSetUtil.formatSongCountLabel(musicSet.getMusicCount()));
                } else {
                    itemHolder.artistView.setText(MusicSetUtil.getSetTitle(musicSet));
                }
                itemHolder.musicSet = musicSet;
                itemHolder.menuButton.setOnClickListener(itemHolder);
                if (this.isGridMode) {
                    // In grid mode the theme is cast to DefaultColorTheme to read its background
                    // color.
                    itemHolder.applyCoverColor(((DefaultColorTheme) this.theme).getBackgroundColor());
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // These view types match the ones getItemViewType returns.
            if (viewType == 100) {
                return new HeaderHolder(this.inflater.inflate(R.layout.fragment_album_header, viewGroup, false));
            }
            if (viewType == 5000) {
                NativeAdPositioner.NativeAdHolder nativeAdHolder = new NativeAdPositioner.NativeAdHolder(AlbumFragment.this.sectionHelper.createAdContainer(R.layout.layout_native_banner_item));
                // Ad and footer holders are themed once, with the current theme, when they are
                // created.
                nativeAdHolder.bindAd(ThemeManager.getInstance().getCurrentTheme());
                return nativeAdHolder;
            } else if (viewType == 12) {
                FolderFooterViewHolder folderFooterViewHolder = new FolderFooterViewHolder(this.inflater.inflate(R.layout.fragment_folder_footer, viewGroup, false));
                folderFooterViewHolder.bind(ThemeManager.getInstance().getCurrentTheme());
                return folderFooterViewHolder;
            } else {
                int layoutId;
                View inflate;
                // Grid mode uses the grid layout; in list mode, folders use the folder row layout
                // and other categories the album row layout.
                if (isGridMode) {
                    layoutId = R.layout.fragment_album_grid_item;
                } else {
                    layoutId = AlbumFragment.this.category == MusicSet.FOLDER ? R.layout.fragment_folder_list_item : R.layout.fragment_album_list_item;
                }
                inflate = this.inflater.inflate(layoutId, viewGroup, false);
                return new ItemHolder(inflate);
            }
        }

        public void setGridMode(boolean gridMode) {
            // Does not notify the adapter; callers go on to install a new layout manager.
            this.isGridMode = gridMode;
        }
    }
}

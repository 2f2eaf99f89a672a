/*
 * Lists playlists under a header of four built-in sets (favorites, recently added, recently
 * played, most played) with their song counts, and lets the user reorder the playlists by
 * dragging. refresh starts loading, and loadData gathers the counts and playlists. onDataLoaded
 * then fills the header and adapter and restores the scroll spot saved when an album page was
 * opened. Refresh and playlist-change events reload everything, while a song change only re-reads
 * the recent-play and most-played counts after a delay. The adapter shows the header at position
 * 0, one row per playlist, and a spacer row last.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.LocationListener;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.config.ActionGuard;
import app.config.MusicPreferences;
import app.config.MusicSetUtil;
import app.dialog.MusicSetMenuDialog;
import app.player.view.EmptyViewController;
import app.player.view.PlaylistHeaderView;

import app.event.PlaylistChangedEvent;
import event.RefreshEvent;

import image.AlbumArtLoader;
import artwork.MusicSetIcons;

import app.base.BaseFragment;

import skin.ThemeManager;

import util.ArgumentStore;
import util.BackgroundRunner;
import util.ColorUtil;
import util.ConnectivityUtil;
import util.DensityUtil;
import util.ListUtil;
import util.ViewUtil;

import dialog.CacheManager;

import task.ThreadUtil;

import data.BackgroundTask;
import data.MusicManager;

import drag.DragAdapter;
import drag.DragCallback;
import drag.DragViewHolder;

public class PlaylistFragment extends BaseFragment {

  /**
   * One header view, shared by the header row and by getPlaylistSets, which reads its counts back.
   */
  private PlaylistHeaderView headerInfo;
  private MusicRecyclerView recyclerView;
  private EmptyViewController emptyLayout;
  private PlaylistAdapter adapter;
  private LinearLayoutManager layoutManager;

  public static PlaylistFragment newInstance() {
    return new PlaylistFragment();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_playlist;
  }

  /**
   * Collects what onDataLoaded needs: the four built-in set counts plus the playlist list.
   */
  @Override
  protected Object loadData(Object extra) {
    PlaylistData playlistData = new PlaylistData();
    playlistData.topCount = MusicManager.getInstance().getCount(MusicSet.FAVORITE);
    playlistData.secondCount = MusicManager.getInstance().getCount(MusicSet.RECENT_ADD);
    playlistData.thirdCount = MusicManager.getInstance().getCount(MusicSet.RECENT_PLAY);
    playlistData.fourthCount = MusicManager.getInstance().getCount(MusicSet.MOST_PLAYED);
    playlistData.playlists = MusicManager.getInstance().getPlaylists(false);
    return playlistData;
  }

  @Override
  protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
    headerInfo = new PlaylistHeaderView((BaseActivity) activity);
    recyclerView = (MusicRecyclerView) rootView.findViewById(R.id.recyclerview);
    recyclerView.setHasFixedSize(true);
    recyclerView.setPadding(0, 0, 0, 0);
    layoutManager = new LinearLayoutManager(rootView.getContext(), RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new PlaylistAdapter(inflater);
    recyclerView.setAdapter(adapter);
    emptyLayout = new EmptyViewController(recyclerView, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
    emptyLayout.setProgressVisible(true);
    new ItemTouchHelper(new DragCallback(new DragCallback.PositionFilter() {
      @Override
      public boolean isDraggable(int position) {
        // Position 0 is the header, so it can never be picked up.
        return position > 0;
      }
    })).attachToRecyclerView(recyclerView);
    refresh();
  }

  @Override
  protected void onDataLoaded(Object extra, Object data) {
    // The progress indicator hides even if the adapter is gone; header counts and rows are filled
    // only while the adapter exists.
    emptyLayout.setProgressVisible(false);
    PlaylistData result = (PlaylistData) data;
    if (adapter != null) {
      headerInfo.setFavoriteCount(result.topCount);
      headerInfo.setRecentAddCount(result.secondCount);
      headerInfo.setRecentPlayCount(result.thirdCount);
      headerInfo.setMostPlayCount(result.fourthCount);
      List playlists = result.playlists;
      // The list count is left unchanged when no playlist list came back, but the adapter still
      // gets the null list and shows only the header and spacer.
      if (playlists != null) headerInfo.setListCount(playlists.size());
      adapter.setItems(result.playlists);
    }
    // Runs after setItems so the saved position refers to rows that already exist.
    restoreScrollPosition();
  }

  @Override
  public void dispatchLocation(LocationListener listener, RecyclerLocationView view) {
    view.setAllowShown(false);
    if (listener != null) {
      if (MusicPreferences.getInstance().isShowShuffleButton(1)) {
        listener.attach(recyclerView, null);
      } else {
        listener.attach(null, null);
      }
    }
  }

  @Override
  public void onMusicChanged(Music music) {
    super.onMusicChanged(music);
    // After 500 ms, the most-played and recent-play counts are re-read on a background task and
    // then written to the header on the UI thread, where view updates must happen.
    BackgroundRunner.getInstance()
        .postDelayed(
            new Runnable() {
              @Override
              public void run() {
                BackgroundTask.execute(
                    new Runnable() {
                      @Override
                      public void run() {
                        final int fourth = MusicManager.getInstance().getCount(MusicSet.MOST_PLAYED);
                        final int third = MusicManager.getInstance().getCount(MusicSet.RECENT_PLAY);
                        ((BaseActivity) activity)
                            .runOnUiThread(
                                new Runnable() {
                                  @Override
                                  public void run() {
                                    headerInfo.setRecentPlayCount(third);
                                    headerInfo.setMostPlayCount(fourth);
                                  }
                                });
                      }
                    });
              }
            },
            500);
  }

  /**
   * Returns null before initView has made the adapter. Otherwise it returns the four built-in
   * sets, with counts taken from the header, followed by the user playlists, so 3 playlists give a
   * list of 7.
   */
  public List getPlaylistSets() {
    if (adapter == null) return null;
    final MusicSet favoriteSet = MusicSetUtil.createFavoriteSet(activity);
    favoriteSet.setMusicCount(headerInfo.getFavoriteCount());
    final MusicSet recentAddSet = MusicSetUtil.createRecentAddSet(activity);
    recentAddSet.setMusicCount(headerInfo.getRecentAddCount());
    final MusicSet recentPlaySet = MusicSetUtil.createRecentPlaySet(activity);
    recentPlaySet.setMusicCount(headerInfo.getRecentPlayCount());
    final MusicSet mostPlaySet = MusicSetUtil.createMostPlayedSet(activity);
    mostPlaySet.setMusicCount(headerInfo.getMostPlayCount());
    List list = new ArrayList(ListUtil.size(adapter.items) + 4);
    list.add(favoriteSet);
    list.add(recentAddSet);
    list.add(recentPlaySet);
    list.add(mostPlaySet);
    // Before the first load comes back there are no user playlists yet.
    if (adapter.items != null) list.addAll(adapter.items);
    return list;
  }

  @Override
  public void refresh() {
    startLoading();
  }

  @Override
  public void onEvent(Object message) {
    if (message instanceof RefreshEvent) {
      refresh();
    } else if (message instanceof PlaylistChangedEvent) {
      refresh();
    }
  }

  @Override
  public void onDestroyView() {
    // Clears CacheManager before the base class tears down the view.
    CacheManager.clear();
    super.onDestroyView();
  }

  /**
   * Stores the first attached row's top offset and adapter position so restoreScrollPosition can
   * return there later. Nothing is stored when the list sits exactly at the top.
   */
  private void saveScrollPosition() {
    View topView = layoutManager.getChildAt(0);
    if (topView != null) {
      final int topTop = topView.getTop(); // item到顶部的距离
      final int topPosition = layoutManager.getPosition(topView); // 第几个item
      if (topTop != 0 || topPosition != 0) {
        ArgumentStore.put("FragmentPlaylist_lastOffset", topTop);
        ArgumentStore.put("FragmentPlaylist_lastPosition", topPosition);
      }
    }
  }

  protected void restoreScrollPosition() {
    // Scrolling happens only when both values are present; they were stored as ints and are
    // unboxed here.
    Object lastPosition = ArgumentStore.get("FragmentPlaylist_lastPosition", true);
    Object lastOffset = ArgumentStore.get("FragmentPlaylist_lastOffset", true);
    if (lastPosition != null && lastOffset != null) {
      layoutManager.scrollToPositionWithOffset((Integer) lastPosition, (Integer) lastOffset); // 滚动到指定位置
    }
  }

  /**
   * Result of loadData: top, second, third and fourth hold the favorite, recently added, recently
   * played and most played counts.
   */
  private static final class PlaylistData {
    List playlists;
    int topCount;
    int secondCount;
    int thirdCount;
    int fourthCount;
  }

  /**
   * Trailing blank row, view type 2.
   */
  private class SpaceHolder extends RecyclerView.ViewHolder {
    public SpaceHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Wraps the shared header view as view type 0.
   */
  private class HeaderHolder extends RecyclerView.ViewHolder {

    public HeaderHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * One playlist row; boundSet is replaced on each bind and is what the menu and content clicks
   * act on.
   */
  private class PlaylistItemHolder extends RecyclerView.ViewHolder
      implements DragViewHolder, View.OnClickListener {

    ImageView albumImage;
    View menuButton;
    TextView titleText;
    TextView artistText;
    MusicSet boundSet;
    View contentView;

    public PlaylistItemHolder(View view) {
      super(view);
      albumImage = view.findViewById(R.id.music_item_album);
      menuButton = view.findViewById(R.id.music_item_menu);
      contentView = view.findViewById(R.id.music_item_content);
      titleText = view.findViewById(R.id.music_item_title);
      artistText = view.findViewById(R.id.music_item_artist);
      menuButton.setOnClickListener(this);
      contentView.setOnClickListener(this);
      ViewUtil.setBackground(
          contentView, ColorUtil.createRoundSelector(0, 0x33ffffff, DensityUtil.dp2px(activity, 6)));
    }

    @Override
    public void onClick(View view) {
      if (view == menuButton) {
        // A too-quick repeat tap does nothing, so the menu opens once.
        if (ConnectivityUtil.isConnected()) {
          // Reached only while ConnectivityUtil.isConnected() is true; the dialog is given the
          // bound set.
          MusicSetMenuDialog.newInstance(boundSet).show(((BaseActivity) activity).getSupportFragmentManager(), null);
        }
      } else {
        // Saved before leaving so the list can come back to the same spot when data is loaded
        // again.
        saveScrollPosition();
        ActionGuard.run(activity, true, () -> ActivityRelativeAlbum.open(activity, boundSet, true));
      }
    }

    @Override
    public void onItemClear() {
      itemView.setAlpha(1.0f);
    }

    @Override
    public void onItemSelected() {
      // Fades the row while it is being dragged; onItemClear and each bind restore full opacity.
      itemView.setAlpha(0.8f);
    }
  }

  private class PlaylistAdapter extends RecyclerView.Adapter implements DragAdapter {

    private List items;
    private LayoutInflater inflater;

    public PlaylistAdapter(LayoutInflater inflater) {
      this.inflater = inflater;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
      // Adapter positions are one ahead of list indexes because of the header. For 3 playlists, a
      // drop from position 3 onto the spacer at 4 becomes 2 and 3, and since 3 is out of range,
      // nothing moves.
      fromPosition--;
      toPosition--;
      if (items == null || fromPosition >= items.size() || toPosition >= items.size()) return;
      Collections.swap(items, fromPosition, toPosition);
      // Every playlist is renumbered 1..n in its new order on a copy, so the save that runs 1000
      // ms later under the "updatePlaylistOrder" name writes this order even if items changes in
      // the meantime.
      final List snapshot = new ArrayList(items);
      int index = 0;
      for (Object set : snapshot) {
        ((MusicSet) set).setPosition(++index);
      }
      ThreadUtil.runDelayed("updatePlaylistOrder", new Runnable() {
        @Override
        public void run() {
          MusicManager.getInstance().savePlaylistOrder(snapshot);
        }
      }, 1000);
    }

    public void setItems(List list) {
      this.items = list;
      notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
      // Header plus spacer plus one row per playlist; a null list gives just the two fixed rows.
      return 2 + ListUtil.size(items);
    }

    /**
     * 0 for the header, 2 for the last row, and 1 for every playlist row in between.
     */
    @Override
    public int getItemViewType(int position) {
      if (position == 0) {
        return 0;
      }
      if (position == getItemCount() - 1) {
        return 2;
      }
      return 1;
    }

    @Override
    public void onBindViewHolder(
        androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
      // Rows, and the header's rows, are themed as they are bound.
      ThemeManager.getInstance().applyTheme(holder.itemView, PlaylistFragment.this);
      if (holder.getItemViewType() == 1) {
        PlaylistItemHolder viewHolder = (PlaylistItemHolder) holder;
        // Shifts by one for the header, so position 1 shows item 0.
        MusicSet set = (MusicSet) items.get(position - 1);
        viewHolder.boundSet = set;
        AlbumArtLoader.load(
            viewHolder.albumImage, set, MusicSetIcons.getIcon(set.getId(), false));
        viewHolder.titleText.setText(set.getName());
        viewHolder.artistText.setText(MusicSetUtil.formatSongCount(set.getMusicCount()));
        // Clears any fade left from a drag on a recycled row.
        viewHolder.itemView.setAlpha(1.0f);
      }
    }

    @Override
    public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(
        ViewGroup parent, int viewType) {
      if (viewType == 0) {
        // Every header holder wraps the same header view from headerInfo.
        return new HeaderHolder(headerInfo.getHeaderView());
      }
      if (viewType == 2) {
        return new SpaceHolder(
            inflater.inflate(R.layout.fragment_play_list_space_item, parent, false));
      }
      return new PlaylistItemHolder(
          inflater.inflate(R.layout.fragment_play_list_item, parent, false));
    }
  }
}

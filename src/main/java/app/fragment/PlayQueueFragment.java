/*
 * Shows the player's play queue as a list that can be reordered by dragging, under a collapsing
 * header that reads the playing index over the queue size. PlayerManager is the source of data:
 * onDataChanged reloads the list and header, onMusicChanged moves the playing highlight, and
 * onPlayModeChanged updates the mode icon. QueueAdapter keeps a local list and a playing position,
 * and it copies each row move into PlayerManager as it happens. When a drag ends after such moves,
 * QueueViewHolder saves the player state and refreshes the whole list. The toolbar adds the queue
 * to a playlist or cycles the play mode, and a delete button opens a clear confirmation for the
 * queue.
 */
package app.fragment;

import app.config.ToolbarUtils;
import app.config.ViewPulseAnimator;
import model.MusicListBuilder;
import app.dialog.ConfirmDialog;
import app.dialog.FavoriteBottomSheetDialog;
import app.player.view.EmptyViewController;

import mode.PlayMode;
import app.mode.PlayModeHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import app.base.BaseFragment;

import java.util.Collections;
import java.util.List;

import util.ConnectivityUtil;
import util.DurationFormatter;
import util.ContextUtil;
import util.DensityUtil;
import util.ScreenUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import skin.ThemeManager;


import player.MusicSetHelper;
import player.PlayerManager;

import app.recycler.DividerDecoration;
import drag.DragAdapter;
import drag.DragCallback;
import drag.DragViewHolder;

import app.event.PlayEvent;

/**
 * 播放队列界面
 */
public class PlayQueueFragment extends BaseFragment {

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private QueueAdapter adapter;
    private EmptyViewController emptyLayout;
    private ItemTouchHelper touchHelper;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Set by onItemMove, then read and cleared when the drag ends in onItemClear.
     */
    private boolean queueChanged;
    /**
     * True when hosted by MusicPlayActivity, which is made translucent in initView and restored in
     * onDestroyView.
     */
    private boolean fromPlayActivity;
    private TextView queueInfo;
    private String upNextLabel;
    private MenuItem modeItem;
    private View deleteButton;
    private CoordinatorLayout coordinatorLayout;
    private MusicRecyclerView recyclerView;
    /**
     * Lets onMusicChanged scroll to the playing row only on its first call with non-null music.
     */
    private boolean firstLoad = true;
    /**
     * RecyclerView throws if notifyDataSetChanged is called while it computes layout, so a busy
     * list retries every 100ms. Removing pending callbacks first keeps at most one retry queued.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            } else {
                recyclerView.removeCallbacks(this);
                recyclerView.postDelayed(this, 100);
            }
        }
    };


    /**
     * A null music leaves the list and header unchanged.
     */
    @Override
    public void onMusicChanged(Music playMusic) {
        if (playMusic != null) {
            int position = PlayerManager.getInstance().getPlayingPosition();
            adapter.setPlayingPosition(position);
            int size = adapter.getItemCount();
            // An empty queue reads 0/0; otherwise the index shown is at least 1. With 5 songs,
            // position 2 reads 3/5 and position -1 reads 1/5.
            updateInfo(size == 0 ? 0 : Math.max(1, position + 1), size);
            if (firstLoad) {
                firstLoad = false;
                RecyclerLocationView.scrollToPosition(recyclerView, PlayerManager.getInstance().getPlayingPosition(), false, false);
            }
        }
    }

    @Override
    public void onDataChanged() {
        List<Music> musicList = PlayerManager.getInstance().getPlayQueue(false);
        adapter.setItems(musicList);
        adapter.setPlayingPosition(PlayerManager.getInstance().getPlayingPosition());
        int size = adapter.getItemCount();
        // Unlike onMusicChanged, the index is capped at the size rather than floored at 1:
        // position 7 in 5 songs reads 5/5, and position -1 reads 0/5.
        updateInfo(Math.min(PlayerManager.getInstance().getPlayingPosition() + 1, size), size);
        boolean empty = adapter.getItemCount() == 0;
        if (empty) {
            emptyLayout.showEmptyView();
        } else {
            emptyLayout.showList();
        }
        // The header is just the title height when the queue is empty and grows by 72dp for the
        // info row otherwise. The params are set only when the height changes, which avoids a
        // needless relayout.
        int height = ContextUtil.getDimen(activity, R.dimen.common_title_height);
        if (!empty) {
            height += DensityUtil.dp2px(activity, 72);
        }
        ViewGroup.LayoutParams layoutParams = collapsingToolbar.getLayoutParams();
        if (layoutParams.height != height) {
            layoutParams.height = height;
            collapsingToolbar.setLayoutParams(layoutParams);
        }
        // When empty, the collapsing title, the info text and the delete button are hidden, and
        // the coordinator layout's visibility follows the same flag.
        collapsingToolbar.setTitleEnabled(!empty);
        ViewUtil.setGone(queueInfo, empty);
        ViewUtil.setGone(deleteButton, empty);
        ViewUtil.setVisible(coordinatorLayout, !empty);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_queue;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        fromPlayActivity = activity instanceof MusicPlayActivity;
        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.playing_queue_2);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.inflateMenu(R.menu.menu_fragment_queue);
        modeItem = toolbar.getMenu().findItem(R.id.menu_queue_mode);
        // Adding to a playlist needs a non-empty queue. The mode item only asks PlayerManager for
        // the next mode; the icon is set in onPlayModeChanged.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_add_to) {
                if (PlayerManager.getInstance().getQueueSize() != 0) {
                    ActivityPlaylistSelect.open(activity, PlayerManager.getInstance().getPlayQueue(false), 0);
                } else {
                    ToastUtil.show(activity, R.string.list_is_empty);
                }
            } else if (item.getItemId() == R.id.menu_queue_mode) {
                PlayerManager.getInstance().setPlayMode(PlayModeHelper.getNextMode());
            }
            return true;
        });
        deleteButton = view.findViewById(R.id.menu_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlayerManager.getInstance().getQueueSize() != 0) {
                    // A too-quick repeat delete tap does nothing and shows no message.
                    if (ConnectivityUtil.isConnected()) {
                        ConfirmDialog.newInstance(ConfirmDialog.TYPE_CLEAR_SET, new MusicListBuilder().setMusicSet(new MusicSet(MusicSet.QUEUE))).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                    }
                } else {
                    ToastUtil.show(activity, R.string.list_is_empty);
                }
            }
        });
        ToolbarUtils.applyTitleStyle(toolbar);
        queueInfo = view.findViewById(R.id.queue_info);
        upNextLabel = ((BaseActivity) activity).getString(R.string.up_next);
        recyclerView = view.findViewById(R.id.recyclerview);
        emptyLayout = new EmptyViewController(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        recyclerView.setHasFixedSize(true);
        layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new QueueAdapter(inflater);
        recyclerView.setAdapter(adapter);
        DividerDecoration decoration = new DividerDecoration.Builder(activity)
                .color(R.color.list_divider_color_black)
                .height(R.dimen.recycler_divider_height)
                .startPadding(DensityUtil.dp2px(activity, 16))
                .build();
        recyclerView.addItemDecoration(decoration);
        // A drag can start three ways: the callback's own long press, the row's long-click
        // listener, and a touch on the drag handle.
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setLongPressDragEnabled(true);
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        // Both calls must stay after the views above are bound. onPlayModeChanged needs modeItem,
        // and onDataChanged needs the adapter, emptyLayout, collapsingToolbar, queueInfo and
        // deleteButton.
        onPlayModeChanged();
        onDataChanged();
        // Paired with the reset in onDestroyView.
        if (fromPlayActivity) {
            ((MusicPlayActivity) activity).setTranslucent(true);
        }
    }

    /**
     * An empty queue shows a toast; otherwise the list is centred on the playing position.
     */
    public void scrollToPlaying() {
        if (PlayerManager.getInstance().getQueueSize() == 0) {
            ToastUtil.show(activity, R.string.no_music_enqueue);
        } else {
            RecyclerLocationView.scrollToPositionCentered(recyclerView, PlayerManager.getInstance().getPlayingPosition(), false);
        }
    }

    /**
     * Rows are drawn from items, the list handed over by onDataChanged, and playingPosition marks
     * the highlighted row. Every row inflates the same layout, and viewType (1 on tablets, 2
     * otherwise) is returned for every position.
     */
    private class QueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragAdapter {
        private List<Music> items;
        private LayoutInflater inflater;
        private int viewType;
        private int playingPosition;

        public QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            viewType = ScreenUtil.isTablet(activity) ? 1 : 2;
            // Row colours are read once from the theme in use at construction. The playing row
            // uses the theme colour, and its artist line uses that colour at alpha 178 of 255,
            // about 70%.
            playingTitleColor = ThemeManager.getInstance().getCurrentTheme().getThemeColor();
            playingArtistColor = ColorUtils.setAlphaComponent(playingTitleColor, 178);
            titleColor = ThemeManager.getInstance().getCurrentTheme().getTextColor();
            artistColor = ThemeManager.getInstance().getCurrentTheme().getSecondaryColor();
        }

        /**
         * An "updateState" payload only restyles the row for playing state, without rebinding its
         * text. Any other payload, or none, falls back to the adapter's default, which does a full
         * bind through onBindViewHolder(holder, position).
         */
        public void bindPayload(QueueViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.contains("updateState")) {
                holder.updatePlayingState();
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        /**
         * A missing list and negative or out-of-range indices are ignored. playingPosition follows
         * the swap: with 2 playing, moving 2 to 3 makes it 3, and moving 3 to 2 also makes it 3.
         */
        @Override
        public void onItemMove(int from, int target) {
            if (items == null || from >= getItemCount() || target >= getItemCount() || from <= -1 || target <= -1) {
                return;
            }
            if (playingPosition == from) {
                playingPosition = target;
            } else if (playingPosition == target) {
                playingPosition = from;
            }
            // The local list and the player's queue change in the same step, so positions stay
            // aligned between them.
            Collections.swap(items, from, target);
            PlayerManager.getInstance().moveItem(from, target);
            queueChanged = true;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        public void bindItem(QueueViewHolder holder, final int position) {
            Music music = items.get(position);
            holder.music = music;
            holder.titleText.setText(music.getTitle());
            holder.artistText.setText(music.getArtist());
            holder.durationText.setText(DurationFormatter.format(music.getDuration()));
            // Restores full opacity, since a recycled view may still be dimmed by onItemSelected
            // from a drag.
            holder.itemView.setAlpha(1f);
            holder.updatePlayingState();
        }

        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueViewHolder(inflater.inflate(R.layout.fragment_queue_item, parent, false));
        }

        public void setItems(List<Music> musics) {
            items = musics;
            notifyDataSetChanged();
        }

        /**
         * Both the old row and the new row get an "updateState" payload; an index outside 0 to
         * size-1, such as -1, is skipped.
         */
        public void setPlayingPosition(int position) {
            int oldPosition = playingPosition;
            playingPosition = position;
            if (oldPosition >= 0 && oldPosition < getItemCount()) {
                notifyItemChanged(oldPosition, "updateState");
            }
            if (position >= 0 && position < getItemCount()) {
                notifyItemChanged(position, "updateState");
            }
        }

        private int playingTitleColor;
        private int playingArtistColor;
        private int titleColor;
        private int artistColor;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItem((QueueViewHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            bindPayload((QueueViewHolder) holder, position, payloads);
        }
    }

    /**
     * Index of music in the adapter's current list, as found by MusicSetHelper.
     */
    private int getMusicIndex(Music music) {
        return MusicSetHelper.indexOf(adapter.items, music);
    }


    /**
     * Binds one queue row and acts as the drag target for ItemTouchHelper; a click is routed to
     * the menu, to the favourite toggle or to play-at-position, depending on which view was
     * tapped.
     */
    private class QueueViewHolder extends RecyclerView.ViewHolder implements DragViewHolder, View.OnClickListener, View.OnTouchListener {
        ImageView dragHandle;
        View menuButton;
        TextView titleText;
        TextView artistText;
        TextView durationText;
        View favoriteButton;
        Music music;


        public QueueViewHolder(View view) {
            super(view);
            dragHandle = view.findViewById(R.id.music_item_drag);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleText = view.findViewById(R.id.music_item_title);
            artistText = view.findViewById(R.id.music_item_extra);
            durationText = view.findViewById(R.id.music_item_duration);
            favoriteButton = view.findViewById(R.id.music_item_favorite);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    touchHelper.startDrag(QueueViewHolder.this);
                    return false;
                }
            });
            menuButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
        }


        /**
         * Runs when a drag ends, whether or not rows moved.
         */
        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
            if (queueChanged) {
                // Only a drag that moved rows counts; a later drop in place changes nothing.
                queueChanged = false;
                // After a drag that moved rows, the player seeks to 0, and the header index is
                // recomputed from where the current music now sits (an absent track gives -1,
                // shown as 0). The state is then saved, and refreshRunnable rebinds the whole list
                // so bound positions match the new order.
                PlayerManager.getInstance().seekTo(0, false);
                int size = adapter.getItemCount();
                int index = getMusicIndex(PlayerManager.getInstance().getCurrentMusic());
                updateInfo(index + 1, size);
                PlayerManager.getInstance().saveState();
                refreshRunnable.run();
                PlayerManager.getInstance().postEvent(new PlayEvent(0, 0));
            }
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is dragged.
            itemView.setAlpha(0.8f);
        }


        /**
         * Compares this row's adapter position with playingPosition. Only the playing row shows
         * the favourite button, whose selected state comes from its track.
         */
        public void updatePlayingState() {
            if (getAdapterPosition() == adapter.playingPosition) {
                favoriteButton.setVisibility(View.VISIBLE);
                favoriteButton.setSelected(music.isFavorite());
                titleText.setTextColor(adapter.playingTitleColor);
                artistText.setTextColor(adapter.playingArtistColor);
            } else {
                favoriteButton.setVisibility(View.GONE);
                titleText.setTextColor(adapter.titleColor);
                artistText.setTextColor(adapter.artistColor);
            }
        }

        @Override
        public void onClick(View v) {
            // The bottom sheet opens only when ConnectivityUtil reports a connection; otherwise
            // the tap does nothing.
            if (v == menuButton) {
                if (ConnectivityUtil.isConnected()) {
                    FavoriteBottomSheetDialog.withMusic(music).show(((BaseActivity) activity).getSupportFragmentManager(), null);
                }
            } else if (v == favoriteButton) {
                if (PlayerManager.getInstance().toggleFavorite(music)) {
                    ViewPulseAnimator.getInstance().pulse(v);
                }
            } else {
                // Any other view, which here is the row itself, plays the queue entry at this
                // row's adapter position.
                PlayerManager.getInstance().playAt(null, getAdapterPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A press on the handle starts a drag at once unless an item animation is still
            // running, and the down event is consumed either way; later events are not consumed.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!recyclerView.getItemAnimator().isRunning()) {
                    touchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * The header reads upNextLabel, a middle dot, then position/size; position 3 of 10 gives the
     * label followed by " · 3/10".
     */
    public void updateInfo(int position, int size) {
        String info = upNextLabel + " · " + position + "/" + size;
        queueInfo.setText(info);
    }

    @Override
    public void onDestroyView() {
        // Undoes the translucent state set in initView before the view is torn down.
        if (fromPlayActivity) {
            ((MusicPlayActivity) activity).setTranslucent(false);
        }
        super.onDestroyView();
    }

    @Override
    public void onPlayModeChanged() {
        super.onPlayModeChanged();
        PlayMode playMode = PlayerManager.getInstance().getPlayMode();
        modeItem.setIcon(PlayModeHelper.getIconRes(playMode));
    }
}

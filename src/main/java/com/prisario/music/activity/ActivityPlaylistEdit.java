/*
 * Lets the user select, reorder and act on playlists that open hands over through ArgumentStore.
 * initView reads that list and any saved selection back, builds a drag-enabled adapter and wires
 * the bottom buttons; onSaveInstanceState writes both back for a recreated screen. loadData counts
 * tracks per set id into a SparseIntArray, which onDataLoaded passes to the adapter. Play, enqueue
 * and add gather the selected sets' tracks on a background task, then act on the UI thread. Add
 * opens the playlist picker with request code 1, and its OK result clears the selection and
 * reloads counts. Delete asks first, removes the sets in the background, then refreshes the list.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import adapter.MusicSetAdapter;
import adapter.SelectionListener;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import data.BackgroundTask;
import data.MusicManager;

import dialog.CacheManager;
import dialog.DialogHelper;

import event.MusicSetEvent;
import event.RefreshEvent;

import java.util.ArrayList;
import java.util.List;

import app.player.view.EmptyViewController;

import player.MusicSetHelper;
import player.PlayerManager;

import popup.PlaylistMenuPopup;

import progress.ProgressDialogHelper;

import skin.DialogBinder;

import helper.ActivityHelper;

import drag.DragCallback;

import app.config.DialogStyler;

import util.ArgumentStore;
import util.BackgroundRunner;
import util.ColorUtil;
import util.ConnectivityUtil;
import util.DebugConfig;
import util.ListUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

public class ActivityPlaylistEdit extends BaseActivity implements View.OnClickListener, SelectionListener {

    private Toolbar toolbar;
    private MusicSetAdapter adapter;
    private ImageView selectAllIcon;
    private View deleteButton;
    private EmptyViewController emptyLayout;

    /**
     * A null or empty list is refused with a toast, because ListUtil.size is compared with zero.
     * The list is copied, so later changes to the caller's list do not reach this screen. Any
     * selection left in the store by an earlier screen is removed, so a fresh open starts with
     * nothing selected.
     */
    public static void open(Context context, List<MusicSet> setList) {
        if (ListUtil.size(setList) == 0) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        }
        if (DebugConfig.DEBUG) Log.e("ActivityPlaylistEdit", "open :" + setList);
        ArrayList<MusicSet> list = new ArrayList<>(setList);
        ArgumentStore.remove("ActivityPlaylistEdit_SetList_Selected");
        ArgumentStore.put("ActivityPlaylistEdit_SetList", list);
        context.startActivity(new Intent(context, ActivityPlaylistEdit.class));
    }

    @Override
    protected void initView(View content, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(content.findViewById(R.id.status_bar_space));
        toolbar = content.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        findViewById(R.id.layout_select_all).setOnClickListener(this);
        selectAllIcon = findViewById(R.id.main_info_selectall);

        adapter = new MusicSetAdapter(getLayoutInflater());
        adapter.setSelectionListener(this);
        // Reads the list stored by open or by onSaveInstanceState. When nothing is stored, the
        // adapter gets no items and the empty view is shown.
        @SuppressWarnings("unchecked") List<MusicSet> setList = (List<MusicSet>) ArgumentStore.get("ActivityPlaylistEdit_SetList", true);
        if (setList != null) {
            adapter.setItems(setList);
        }
        // This key is present only when onSaveInstanceState wrote it, since open removes it. It
        // restores the checks of a recreated screen.
        @SuppressWarnings("unchecked") List<MusicSet> selectedList = (List<MusicSet>) ArgumentStore.get("ActivityPlaylistEdit_SetList_Selected", true);
        if (selectedList != null) {
            adapter.setSelected(selectedList);
        }
        if (DebugConfig.DEBUG) Log.e("ActivityPlaylistEdit", "count :" + adapter.getItemCount());
        MusicRecyclerView recyclerView = content.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The adapter decides, row by row, whether a drag may start. Swiping is turned off, so
        // rows can be reordered but never swiped away.
        DragCallback dragCallback = new DragCallback(from -> adapter.isDraggable(from));
        dragCallback.setSwipeEnabled(false);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        adapter.attachDragHelper(recyclerView, itemTouchHelper);
        recyclerView.setAdapter(adapter);
        emptyLayout = new EmptyViewController(recyclerView, (ViewStub) content.findViewById(R.id.layout_list_empty));
        emptyLayout.setMessage(getString(R.string.playlist_is_empty));
        // Must run after emptyLayout is built, because refreshEmptyState uses it. It runs again
        // after a delete.
        refreshEmptyState();
        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        deleteButton = findViewById(R.id.main_info_delete);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.main_info_more).setOnClickListener(this);
        // Calls the selection callback once by hand, so the title, the select-all icon and the
        // delete button match any restored selection before the first touch.
        onSelectionChanged(adapter.getSelected().size());
    }

    private void refreshEmptyState() {
        if (adapter.getItemCount() == 0) {
            emptyLayout.showEmptyView();
        } else {
            emptyLayout.showList();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_playlist_edit;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object param, Object callbackData) {
        // callbackData must be a SparseIntArray, such as the one loadData builds. Any other
        // type throws ClassCastException.
        adapter.updateCounts((SparseIntArray) callbackData);
    }

    @Override
    protected int getStatusBarColor(DialogBinder skinResource) {
        return ActivityHelper.resolveStatusBarColor(this, skinResource);
    }

    /**
     * Only a count of exactly 1 uses the singular title; 0 and 2 or more use the plural string.
     * The delete button follows adapter.canDelete rather than the count.
     */
    @Override
    public void onSelectionChanged(int count) {
        selectAllIcon.setSelected(adapter.isAllSelected());
        if (count == 1) {
            toolbar.setTitle(getString(R.string.playlist_selected, count));
        } else {
            toolbar.setTitle(getString(R.string.playlists_selected, count));
        }
        ViewUtil.setEnabled(deleteButton, adapter.canDelete());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected SparseIntArray loadData(Object params) {
        // The four built-in sets come first, then one entry per user playlist keyed by its id.
        // SparseIntArray.put replaces an existing key, so a later entry with the same id wins.
        SparseIntArray array = new SparseIntArray();
        array.put(MusicSet.FAVORITE, MusicManager.getInstance().getCount(MusicSet.FAVORITE));
        array.put(MusicSet.RECENT_ADD, MusicManager.getInstance().getCount(MusicSet.RECENT_ADD));
        array.put(MusicSet.RECENT_PLAY, MusicManager.getInstance().getCount(MusicSet.RECENT_PLAY));
        array.put(MusicSet.MOST_PLAYED, MusicManager.getInstance().getCount(MusicSet.MOST_PLAYED));
        for (MusicSet set : MusicManager.getInstance().getPlaylists(false)) {
            array.put(set.getId(), set.getMusicCount());
        }
        return array;
    }

    @Override
    public boolean applyTheme(DialogBinder skinResource, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            // When the background and theme colors match, the secondary color is passed in place
            // of the first theme color; otherwise both arguments are the theme color.
            ColorStateList colorStateList = skinResource.getBackgroundColor() == skinResource.getThemeColor() ?
                    ColorUtil.createColorStateList(skinResource.getSecondaryColor(), skinResource.getThemeColor()) :
                    ColorUtil.createColorStateList(skinResource.getThemeColor(), skinResource.getThemeColor());
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
            return true;
        }
        if ("bottomDivider".equals(tag)) {
            // Only a light theme with a solid background gets the fixed divider color. Other
            // themes leave the view as it is, but the tag still counts as handled.
            if (skinResource.isLightTheme() && skinResource.hasSolidBackground()) {
                view.setBackgroundColor(0x1A000000);
            }
            return true;
        }
        if ("bottomMenuItem".equals(tag)) {
            ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0, skinResource.getRippleColor()));
            return true;
        }
        if ("bottomMenuText".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ColorUtil.createTint(skinResource.getThemeColor(), skinResource.getSecondaryColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createTint(skinResource.getThemeColor(), skinResource.getSecondaryColor()));
            }
            return true;
        }
        return super.applyTheme(skinResource, tag, view);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof MusicSetEvent) {
            MusicSet set = ((MusicSetEvent) event).getNewSet();
            // Gives the event's new set to the adapter, so the row showing it can reflect a change
            // made elsewhere.
            adapter.updateItem(set);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one handleMenuAction passes to the playlist picker. Only an OK
        // result clears the selection and reloads, so cancelling the picker keeps the selection.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
            startLoading();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_select_all) {
            // Selects all when the icon is not selected and clears all when it is, so the icon's
            // state drives the toggle.
            adapter.selectAll(!selectAllIcon.isSelected());
        } else if (id == R.id.main_info_play || id == R.id.main_info_enqueue) {
            // Play and enqueue pass distinct false, which keeps tracks that repeat across sets;
            // add asks for distinct tracks.
            dispatchSelectedMusics(v, false);
        } else if (id == R.id.main_info_add) {
            dispatchSelectedMusics(v, true);
        } else if (id == R.id.main_info_delete) {
            // A too-quick repeat click (ConnectivityUtil.isConnected() false) does nothing and
            // shows no message.
            if (ConnectivityUtil.isConnected()) {
                confirmDeletePlaylists();
            }
        } else if (id == R.id.main_info_more) {
            if (adapter.getSelected().isEmpty()) {
                ToastUtil.show(this, R.string.playlist_is_empty);
                return;
            }
            new PlaylistMenuPopup(this, new ArrayList<>(adapter.getSelected())).show(v);
        }
    }

    private void confirmDeletePlaylists() {
        if (adapter.getSelected().isEmpty()) {
            ToastUtil.show(this, R.string.playlist_is_empty);
            return;
        }
        // Sets with id 1 or lower are left out even when selected. If no set is left, the message
        // takes the count form with 0.
        List<MusicSet> setList = new ArrayList<>();
        for (MusicSet set : adapter.getSelected()) {
            if (set.getId() > 1) {
                setList.add(set);
            }
        }
        DialogHelper.AlertDialogBuilder builder = DialogStyler.buildMaterialDialog(this);
        builder.title = getString(R.string.delete_playlist);
        // A single set is named in the message; any other count shows the number, so 3 user
        // playlists give the three-playlist text.
        if (setList.size() == 1) {
            builder.message = getString(R.string.delete_playlist_x, setList.get(0).getName());
        } else {
            builder.message = getString(R.string.delete_x_playlists, setList.size());
        }
        builder.positiveText = getString(R.string.ok);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            showLoading();
            // deletePlaylists runs off the UI thread. Once it returns, the list update, the
            // empty-state check and the RefreshEvent are posted through BackgroundRunner.
            BackgroundTask.execute(() -> {
                MusicManager.getInstance().deletePlaylists(setList);
                BackgroundRunner.getInstance().post(() -> {
                    hideLoading();
                    adapter.removeItems(setList);
                    refreshEmptyState();
                    PlayerManager.getInstance().postEvent(new RefreshEvent());
                });
            });
        };
        DialogHelper.show(this, builder);
    }

    private void showLoading() {
        ProgressDialogHelper.show(this, getString(R.string.common_loading));
    }

    private void hideLoading() {
        CacheManager.clear();
    }

    /**
     * The selection is copied before the background task starts, so changes made while tracks are
     * gathered do not affect this action. The clicked view's id is carried across to choose the
     * action.
     */
    private void dispatchSelectedMusics(View clickedView, boolean distinct) {
        List<MusicSet> orderedSelection = new ArrayList<>(adapter.getSelected());
        BackgroundTask.execute(() -> {
            List<Music> musicList = MusicSetHelper.collectMusics(orderedSelection, distinct);
            // An empty result stops here with a toast and never reaches handleMenuAction.
            if (musicList.isEmpty()) {
                ToastUtil.show(ActivityPlaylistEdit.this, R.string.select_musics_empty);
                return;
            }
            runOnUiThread(() -> handleMenuAction(clickedView.getId(), musicList));
        });
    }

    /**
     * Play and enqueue clear the selection at once. Add keeps it until the picker returns OK to
     * onActivityResult.
     */
    private void handleMenuAction(int menuId, List<Music> musicList) {
        if (menuId == R.id.main_info_play) {
            ToastUtil.show(this, getString(R.string.edit_play_tips, musicList.size()));
            PlayerManager.getInstance().play(musicList, 0, 5);
            clearSelection();
        } else if (menuId == R.id.main_info_add) {
            ActivityPlaylistSelect.open(this, musicList, 1);
        } else if (menuId == R.id.main_info_enqueue) {
            ToastUtil.show(this, getString(R.string.enqueue_msg_count, musicList.size()));
            PlayerManager.getInstance().enqueue(musicList);
            clearSelection();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys that initView reads, so the current item order and checks
        // survive recreation.
        ArgumentStore.put("ActivityPlaylistEdit_SetList", adapter.getItems());
        ArgumentStore.put("ActivityPlaylistEdit_SetList_Selected", new ArrayList<>(adapter.getSelected()));
    }

    public void clearSelection() {
        selectAllIcon.setSelected(false);
        adapter.clearSelection();
    }
}

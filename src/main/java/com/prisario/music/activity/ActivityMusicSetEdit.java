/*
 * Shows a multi-select list or grid of music sets and runs bulk actions on the music inside the
 * chosen sets. launch copies the sets into ArgumentStore and puts the set id, the tapped set and a
 * scroll offset in the intent; initView takes them back, builds the adapter over the two shared
 * lists and scrolls to the tapped set. A bottom-menu tap collects the selected sets' music on a
 * background task, then back on the UI thread dispatches by button id to playlist add, delete,
 * enqueue, play or share. onSaveInstanceState puts both lists back into the store so a recreated
 * screen restores them.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.IndexHelper;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import util.ArgumentStore;
import app.config.ColorUtils;
import util.ColorUtil;
import util.ConnectivityUtil;
import util.DensityUtil;
import util.ListUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import skin.DialogBinder;

import app.player.view.EmptyViewController;

import adapter.MusicSetEditAdapter;

import app.dialog.ConfirmDialog;

import model.MusicListBuilder;

import helper.ActivityHelper;

import data.BackgroundTask;

import app.config.MusicPreferences;
import common.ShareHelper;

import player.MusicSetHelper;
import player.PlayerManager;

import recycler.SpaceItemDecoration;

public class ActivityMusicSetEdit
    extends BaseActivity
    implements View.OnClickListener {

    private MusicRecyclerView recyclerView;
    private MusicSetEditAdapter adapter;
    private EmptyViewController emptyView;
    private RecyclerView.ItemDecoration itemDecoration;
    private LinearLayoutManager layoutManager;
    private ImageView selectAllIcon;
    private Toolbar toolbar;
    private View selectAllLayout;
    /**
     * setId picks the kind of set shown and which view-mode preference applies; topOffset is the
     * pixel offset from the intent used for the first scroll.
     */
    private int setId = MusicSet.ALBUM, topOffset;
    private IndexHelper indexHelper;
    /**
     * Both lists are handed by reference to the adapter in initView, so they are final and only
     * ever cleared and refilled in place; selectedSets holds the checked entries of musicSets.
     */
    private final ArrayList musicSets = new ArrayList<>();
    private final ArrayList selectedSets = new ArrayList<>();

    /**
     * Builds a fresh spacing decoration for grid mode and pads the list by the same amounts: 16 by
     * 8 dp in landscape, 2 by 2 dp in portrait. It only adds, so callers remove the previous
     * decoration first or the spacing would stack.
     */
    private void updateItemDecoration() {
        int height, width;
        if (isLandscape) {
            width = DensityUtil.dp2px(this, 16f);
            height = DensityUtil.dp2px(this, 8.0f);
        }
        else {
            width = DensityUtil.dp2px(this, 2.0f);
            height = DensityUtil.dp2px(this, 2.0f);
        }
        itemDecoration = new SpaceItemDecoration(width, height);
        recyclerView.setPadding(width, height, width, height);
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * Dispatches the collected music by the id of the tapped button; an id outside the five cases
     * does nothing. musics is never empty here because the caller returns early on an empty
     * result, so share can read element 0.
     */
    private void performMenuAction(int itemId, List musics) {
        switch (itemId) {
            // Request code 1 is the one onActivityResult checks to clear the selection once the
            // playlist screen returns RESULT_OK.
            case R.id.main_info_add:
                /*添加到歌曲列表*/
                ActivityPlaylistSelect.open(this, musics, 1);
                break;
            case R.id.main_info_delete:
                ConfirmDialog.newInstance(ConfirmDialog.TYPE_DELETE_MUSICS,
                                 new MusicListBuilder().setMusics(musics))
                             .show(getSupportFragmentManager(), null);
                break;
            case R.id.main_info_enqueue:
                ToastUtil.show(this, getString(R.string.enqueue_msg_count, musics.size()));
                PlayerManager.getInstance().enqueue(musics);
                break;
            case R.id.main_info_play:
                ToastUtil.show(this, getString(R.string.edit_play_tips, musics.size()));
                PlayerManager.getInstance().play(musics, 0, 5);
                break;
            case R.id.main_info_share:
                // One track goes through the single-item share, several through the list share.
                if (musics.size() > 1) {
                    ShareHelper.shareMusics(this, musics);
                }
                else {
                    ShareHelper.shareMusic(this, (Music) musics.get(0));
                }
                break;
        }
    }

    /**
     * distinct comes from onClick: true for add, delete and share, false for enqueue and play.
     */
    private void performActionOnSelected(View view, boolean distinct) {
        // Without a connection the action is dropped with no message.
        if (!ConnectivityUtil.isConnected()) {
            return;
        }
        // The selection is copied so the background task works on a snapshot that later taps on
        // the UI thread cannot change.
        ArrayList setList = new ArrayList<>(selectedSets);
        if (setList.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }

        showLoading(true);
        // The music lookup runs off the main thread; the result comes back through runOnUiThread,
        // and the isDestroyed check keeps a closed screen from showing toasts or dialogs after the
        // work ends.
        BackgroundTask
                 .execute(() -> {
                     List musicList = MusicSetHelper.collectMusics(
                         setList,
                         distinct
                     );
                     runOnUiThread(() -> {
                         if (!isDestroyed()) {
                             showLoading(false);
                             // The chosen sets may yield no music at all, so the empty-selection
                             // message is shown here as well.
                             if (musicList.isEmpty()) {
                                 ToastUtil.show(this, R.string.select_musics_empty);
                                 return;
                             }
                             performMenuAction(
                                 view.getId(),
                                 musicList
                             );
                         }
                     });
                 });
    }

    /**
     * Refuses an empty list with a toast, copies it so the caller's list is untouched by the
     * removals below, and passes the copy through ArgumentStore rather than the intent.
     */
    public static void launch(Context context, int setId, List musicSets, MusicSet selectedSet, int offset) {
        if (ListUtil.size(musicSets) == 0) {
            ToastUtil.show(context, R.string.playlist_is_empty);
            return;
        }
        List tempList = new ArrayList<>(musicSets);
        // For folders, entries equal to the hidden-folders and directory sets are dropped, and if
        // nothing is left the screen is not opened. Example: a list holding just those two entries
        // copies to two, shrinks to zero and shows the empty toast.
        if (setId == MusicSet.FOLDER) {
            tempList.remove(new MusicSet(MusicSet.HIDDEN_FOLDERS));
            tempList.remove(new MusicSet(MusicSet.DIRECTORY));
            if (ListUtil.size(tempList) == 0) {
                ToastUtil.show(context, R.string.playlist_is_empty);
                return;
            }
        }
        // Reads and discards the selected-list entry with the same arguments initView uses to take
        // it, before the new set list is stored.
        ArgumentStore.get("ActivityMusicSetEdit_SetList_Selected", true);
        ArgumentStore.put("ActivityMusicSetEdit_SetList", tempList);
        Intent intent = new Intent(context, ActivityMusicSetEdit.class);
        intent.putExtra("ActivityMusicSetEdit_SetId", setId);
        intent.putExtra("ActivityMusicSetEdit_Set", selectedSet);
        intent.putExtra("ActivityMusicSetEdit_TopOffset", offset);
        context.startActivity(intent);
    }

    /**
     * Hides select-all and shows the empty view when the adapter has no rows, and refreshes the
     * index bar from musicSets each time, so it follows removals too.
     */
    private void updateViews() {
        if (adapter.getItemCount() == 0) {
            selectAllLayout.setVisibility(View.GONE);
            emptyView.showEmptyView();
        }
        else {
            selectAllLayout.setVisibility(View.VISIBLE);
            emptyView.showList();
        }
        indexHelper.update(setId, musicSets);
    }

    @Override
    protected void initView(View view, Bundle bundle) {
        // The lists come from the store, put there by launch or onSaveInstanceState, and are
        // emptied first because the adapter will share these same instances.
        musicSets.clear();
        selectedSets.clear();
        List list = (List) ArgumentStore.get("ActivityMusicSetEdit_SetList", true);
        if (list != null) {
            musicSets.addAll(list);
        }
        list = (List) ArgumentStore.get("ActivityMusicSetEdit_SetList_Selected", true);
        if (list != null) {
            selectedSets.addAll(list);
        }
        // selectedIndex stays -1 when no set was passed or the set is not in musicSets, and then
        // no scroll happens.
        int selectedIndex = -1;
        Intent intent = getIntent();
        if (intent != null) {
            MusicSet selectedSet = intent.getParcelableExtra("ActivityMusicSetEdit_Set");
            if (selectedSet != null) {
                // contains guards against a duplicate when the restored selection already holds
                // this set.
                if (!selectedSets.contains(selectedSet)) {
                    selectedSets.add(selectedSet);
                }
                selectedIndex = musicSets.indexOf(
                    selectedSet);
                topOffset = intent.getIntExtra("ActivityMusicSetEdit_TopOffset", 0);
                // Removing the extra means a later read of this intent finds no set, so it is not
                // reselected or scrolled to again.
                intent.removeExtra("ActivityMusicSetEdit_Set");
            }
            setId = intent.getIntExtra("ActivityMusicSetEdit_SetId", MusicSet.ALBUM);
        }
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        selectAllIcon = (ImageView) findViewById(R.id.main_info_selectall);
        selectAllLayout = findViewById(R.id.layout_select_all);
        selectAllLayout.setOnClickListener(this);

        recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        // The adapter must exist before updateLayoutManager, which sets its grid and landscape
        // flags, and recyclerView must be assigned first or updateLayoutManager does nothing.
        adapter = new MusicSetEditAdapter(this, recyclerView, musicSets, selectedSets);
        updateLayoutManager();
        recyclerView.setAdapter(adapter);

        if (selectedIndex != -1) {
            // The first scroll puts the set topOffset pixels from the top; a plain
            // scrollToPosition is then posted to run after the current layout pass.
            layoutManager.scrollToPositionWithOffset(selectedIndex, topOffset);
            int index = selectedIndex;
            recyclerView.post(() -> layoutManager.scrollToPosition(index));
        }

        RecyclerIndexBar indexBar = (RecyclerIndexBar) view.findViewById(R.id.recyclerview_index);
        indexHelper = new IndexHelper(recyclerView, indexBar);

        // indexHelper and emptyView have to exist before updateViews, which uses both.
        emptyView = new EmptyViewController(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        emptyView.setMessage(getString(R.string.music_empty));
        updateViews();

        findViewById(R.id.main_info_play).setOnClickListener(this);
        findViewById(R.id.main_info_add).setOnClickListener(this);
        findViewById(R.id.main_info_enqueue).setOnClickListener(this);
        findViewById(R.id.main_info_share).setOnClickListener(this);
        findViewById(R.id.main_info_delete).setOnClickListener(this);
        // updateTitle runs last because it reads toolbar, selectAllIcon and adapter, all set
        // above.
        updateTitle();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_set_edit;
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        // Only grid mode depends on orientation: the spacing is rebuilt, the span switches between
        // 3 in landscape and 2 in portrait, and the adapter is told. List mode has no decoration
        // and zero padding, so nothing changes. isLandscape is read after super runs; the
        // landscape argument is not used directly.
        if (adapter != null && adapter.gridMode) {
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
            }
            updateItemDecoration();

            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanCount(isLandscape ? 3 : 2);
            }
            adapter.setLandscape(isLandscape);
            if (indexHelper != null) {
                indexHelper.refresh();
            }
        }
    }

    @Override
    protected int getStatusBarColor(DialogBinder dialogBinder) {
        return ActivityHelper.resolveStatusBarColor(this, dialogBinder);
    }

    @Override
    protected boolean isDarkStatusBar(DialogBinder dialogBinder) {
        int color = getStatusBarColor(dialogBinder);
        // 204 is 80% of the 255 alpha range. Below it the bar counts as see-through and the answer
        // follows the theme's light flag; otherwise it follows whether the color itself is light.
        // Example: alpha 128 takes the theme flag.
        if (Color.alpha(color) < 204) {
            return dialogBinder.isLightTheme();
        }
        return ColorUtils.isLight(color);
    }

    /**
     * Handles the tags used by this layout and returns true for each even when nothing is changed;
     * any other tag goes to the base class.
     */
    @Override
    public boolean applyTheme(DialogBinder dialogBinder, Object obj, View view) {
        if ("selectAll".equals(obj)) {
            // When the background equals the theme color the icon uses the accent and text pair,
            // otherwise the text and theme pair.
            ImageViewCompat.setImageTintList((ImageView) view,
                          dialogBinder.getBackgroundColor() == dialogBinder.getThemeColor()
                          ? ColorUtil.createColorStateList(dialogBinder.getAccentColor(), dialogBinder.getTextColor())
                          : ColorUtil.createColorStateList(dialogBinder.getTextColor(), dialogBinder.getThemeColor()));
            return true;
        }
        else if ("bottomDivider".equals(obj)) {
            if (dialogBinder
                    .isLightTheme() && dialogBinder.hasSolidBackground()) {
                // 0x1A000000 is black at alpha 26 of 255, about 10%; the divider is tinted only on
                // a light theme with a solid background.
                view.setBackgroundColor(0x1A000000);
            }
            return true;
        }
        else if ("bottomMenuItem".equals(obj)) {
            ViewUtil.setBackground(view, ColorUtil.createPressedDrawable(0,
                                                                      dialogBinder.getRippleColor()));
            return true;
        }
        else if ("bottomMenuText".equals(obj)) {
            // Text views get a text color list and image views a tint built from the same three
            // colors; other view types are left unchanged.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(
                    ColorUtil.createColorStateList(dialogBinder.getTextColor(),
                                         dialogBinder.getTextColor(),
                                         dialogBinder.getAccentColor())
                );
            }
            else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                              ColorUtil.createColorStateList(dialogBinder.getTextColor(),
                                                   dialogBinder.getTextColor(),
                                                   dialogBinder.getAccentColor()));
            }
            return true;
        }
        return super.applyTheme(dialogBinder, obj, view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches the playlist screen started from performMenuAction; a successful return
        // clears the selection.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            clearSelection();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The new state is the opposite of the icon's, not of this layout's own flag, because
            // updateTitle keeps the icon in step with the count. Example: with all 5 sets selected
            // the icon is selected, so a tap empties the selection.
            case R.id.layout_select_all:
                //全选、全不选
                view.setSelected(!selectAllIcon.isSelected());
                selectedSets.clear();
                if (view.isSelected()) {
                    selectedSets.addAll(musicSets);
                }
                // Every row is redrawn, since any number of checks may have changed.
                adapter.notifyDataSetChanged();
                updateTitle();
                break;
            // The cases fall through. add, delete and share use distinct loading; enqueue and
            // play use full loading.
            case R.id.main_info_add:
                //添加
            case R.id.main_info_delete:
                //删除
            case R.id.main_info_share:
                //分享
                performActionOnSelected(view, true);
                break;
            case R.id.main_info_enqueue:
                //添加到播放队列
            case R.id.main_info_play:
                //添加到播放队列开始播放
                performActionOnSelected(view, false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The loading indicator is hidden and the index helper released before the base class
        // tears down.
        showLoading(false);
        if (indexHelper != null) {
            indexHelper.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Both lists go to ArgumentStore rather than the bundle; initView takes them back on
        // recreation, and since the intent no longer carries the tapped set, the saved selection
        // stands as it was.
        ArgumentStore.put("ActivityMusicSetEdit_SetList", musicSets);
        ArgumentStore.put("ActivityMusicSetEdit_SetList_Selected", selectedSets);
    }

    public void removeSelected() {
        // removeAll must run before clearSelection empties selectedSets, or nothing would be
        // removed; updateViews then refreshes the empty state and the index.
        musicSets.removeAll(selectedSets);
        clearSelection();
        updateViews();
    }

    public void updateTitle() {
        boolean selected = !selectedSets.isEmpty();
        int size = selectedSets.size();
        // The icon is selected only when something is selected and the count equals the row count;
        // the isEmpty check keeps it off when both are 0.
        selectAllIcon.setSelected(selected && size == adapter.getItemCount());

        // Exactly 1 uses the singular string; 0 and 2 or more use the plural one.
        if (size == 1) {
            toolbar.setTitle(getString(R.string.item_selected, Integer.valueOf(size)));
        }
        else {
            toolbar.setTitle(getString(R.string.items_selected, Integer.valueOf(size)));
        }
    }

    /**
     * Icon, selection and title are reset before the rows are redrawn, so the adapter sees an
     * empty selection.
     */
    public void clearSelection() {
        selectAllIcon.setSelected(false);
        selectedSets.clear();
        updateTitle();
        adapter.notifyDataSetChanged();
    }

    public void updateLayoutManager() {
        // Does nothing until initView has set recyclerView.
        if (recyclerView != null) {
            // View mode 1 shows a grid, anything else a list
            int viewMode = setId == MusicSet.FOLDER ? 0 : MusicPreferences.getInstance()
                                                                                         .getViewAs(setId);
            // Folders always get mode 0, a list, whatever the saved preference. The old decoration
            // is removed and the field nulled, so list mode is left with none and
            // onOrientationChanged has nothing stale to remove.
            if (itemDecoration != null) {
                recyclerView.removeItemDecoration(itemDecoration);
                itemDecoration = null;
            }
            if (viewMode == 1) {
                updateItemDecoration();
                layoutManager = new GridLayoutManager(this, isLandscape ? 3 : 2);
                adapter.setGridMode(true);
            }
            else {
                // List mode clears the padding the grid set.
                recyclerView.setPadding(0, 0, 0, 0);
                layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
                adapter.setGridMode(false);
            }
            // setLandscape runs in both modes so the adapter's flag matches the current
            // orientation.
            adapter.setLandscape(isLandscape);
            recyclerView.setLayoutManager(layoutManager);
        }
    }
}

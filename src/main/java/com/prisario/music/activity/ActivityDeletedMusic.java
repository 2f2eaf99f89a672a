/*
 * Lists the songs in the removed set, lets the user tick them, and then either restores them to
 * the library or deletes their files. Loading follows the base class: refresh calls startLoading,
 * and this class supplies loadData and onDataLoaded to fill the adapter and switch between the
 * list and the empty view. Every tick change comes back through onSelectionChanged, which keeps
 * the select-all icon and the toolbar title in step, and the select-all tap reads that icon.
 * Restore and delete both take a copy of the selection, show a waiting dialog, save the new delete
 * states through MusicManager and then tell PlayerManager the data changed.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import source.MusicItemData;
import source.SourceFileHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.DebugConfig;
import util.ColorUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import skin.DialogBinder;
import theme.ThemeColors;
import skin.ThemeManager;

import app.player.view.EmptyViewController;

import app.theme.ThemeViewUpdater;

import adapter.MusicAdapter;
import adapter.SelectionListener;

import dialog.CacheManager;
import dialog.DialogHelper;

import data.BackgroundTask;
import data.MusicManager;

import app.config.DialogStyler;

import player.PlayerManager;

import progress.ProgressDialogHelper;

public class ActivityDeletedMusic extends BaseActivity implements SelectionListener, View.OnClickListener {
    private MusicRecyclerView recyclerView;
    private MusicAdapter adapter;
    private Toolbar toolbar;
    private ImageView selectAllIcon;
    private View selectAllLayout;
    /**
     * The removed set whose songs are listed. The adapter is built with it in initView, so
     * initData must set it before the views are created.
     */
    private MusicSet musicSet;
    /**
     * Switches between the recycler view and the empty layout.
     */
    private EmptyViewController emptyView;

    @Override
    public void refresh() {
        // Goes through the base class's startLoading, for which this class supplies loadData and
        // onDataLoaded.
        startLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deleted_music;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        musicSet = new MusicSet(MusicSet.REMOVED);
        return super.initData(savedInstanceState);
    }

    @Override
    protected Object loadData(Object param) {
        return MusicManager.getInstance().getMusicList(musicSet);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        // The cast holds because loadData returns MusicManager's music list for the removed set.
        List<Music> musicList = (List<Music>) result;
        adapter.setMusics(musicList);

        // The check reads the adapter's count after setMusics, so it matches what is shown. Hiding
        // select-all when the list is empty keeps a select-all button off an empty screen.
        if (adapter.getItemCount() == 0) {
            emptyView.showEmptyView();
            selectAllLayout.setVisibility(View.GONE);
        } else {
            emptyView.showList();
            selectAllLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.batch_edit);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        selectAllIcon = findViewById(R.id.main_info_selectall);
        selectAllLayout = findViewById(R.id.layout_select_all);
        // Taps on the row, the restore button and the delete button all go to this activity's
        // onClick, which tells them apart by view id.
        selectAllLayout.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new MusicAdapter(recyclerView, getLayoutInflater(), musicSet, false);
        // Every tick change then calls onSelectionChanged below.
        adapter.setSelectionListener(this);
        recyclerView.setAdapter(adapter);

        emptyView = new EmptyViewController(recyclerView, view.findViewById(R.id.layout_list_empty));
        emptyView.setMessage(getString(R.string.music_empty));

        findViewById(R.id.restore_deleted_music).setOnClickListener(this);
        findViewById(R.id.delete_source_file).setOnClickListener(this);
        // The first load runs only after the adapter, empty view and select-all row exist, because
        // onDataLoaded uses all three.
        refresh();
    }


    @Override
    public void onSelectionChanged(int selectCount) {
        // The icon is ticked only when every item is selected and there is at least one. For
        // example, 3 of 3 ticks it, 2 of 3 does not, and 0 of 0 does not.
        selectAllIcon.setSelected(selectCount > 0 && selectCount == adapter.getItemCount());
        // Exactly one selected song uses the singular string. A count of 0, 2 or more uses the
        // plural one.
        if (selectCount == 1) {
            toolbar.setTitle(getString(R.string.select_music, selectCount));
        } else {
            toolbar.setTitle(getString(R.string.select_musics, selectCount));
        }
    }


    @Override
    public boolean applyTheme(DialogBinder binder, Object tag, View view) {
        // Each tag string picks a branch and the method returns true for it. Any other tag falls
        // through to the base class.
        if ("selectAll".equals(tag)) {
            ColorStateList colorStateList;
            // When the theme and accent colors match, the tint is built from the secondary and
            // ripple colors instead of the ripple and accent colors.
            if (binder.getThemeColor() == binder.getAccentColor()) {
                colorStateList = ColorUtil.createColorStateList(binder.getSecondaryColor(), binder.getRippleColor());
            } else {
                colorStateList = ColorUtil.createColorStateList(binder.getRippleColor(), binder.getAccentColor());
            }
            ImageViewCompat.setImageTintList(((ImageView) view), colorStateList);
            return true;
        } else if ("deleteButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(binder.isDark() ? 0xDE000000 : 0xCCFFFFFF);
                ViewUtil.setBackground(view, ColorUtil.createRoundSelector(binder.isDark() ? 0x0D000000 : 0x0DFFFFFF, ThemeColors.rippleColor(binder.isDark()), 1000.0f));
            }
            return true;
        } else if ("restoreButton".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(0xffffffff);
                ViewUtil.setBackground(view, ColorUtil.createRoundSelector(binder.getAccentColor(), ThemeColors.rippleColor(false), 1000.0f));
            }
            return true;
        }
        return super.applyTheme(binder, tag, view);
    }

    @Override
    public void applyTheme(DialogBinder dialogBinder) {
        super.applyTheme(dialogBinder);
        // After the base theme is applied, the recycler view's divider is themed through its own
        // tag.
        ThemeManager.getInstance().applyTag(recyclerView, ThemeViewUpdater.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.restore_deleted_music) {
            // The copy does not change when the adapter later changes its own selection, for
            // example when clearSelection runs after the restore.
            ArrayList<Music> musics = new ArrayList<>(adapter.getSelectedMusics());
            if (musics.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
            } else {
                restoreMusics(musics);
            }
        } else if (view.getId() == R.id.delete_source_file) {
            ArrayList<Music> musics = new ArrayList<>(adapter.getSelectedMusics());
            if (musics.isEmpty()) {
                ToastUtil.show(this, R.string.select_musics_empty);
            } else {
                confirmDeleteMusics(musics);
            }

        } else if (view.getId() == R.id.layout_select_all) {
            // With no items the tap is ignored. Otherwise the opposite of the icon, which follows the
            // ticks, goes to the adapter as the new all-or-nothing selection.
            if (adapter.getItemCount() != 0) {
                adapter.selectAll(!selectAllIcon.isSelected());
            }
        }
    }


    /**
     * Each song's delete state is set to 1 before the background save, so updateMusics writes the
     * new value. The save runs inside the Runnable given to BackgroundTask, and the UI work is
     * posted back with runOnUiThread.
     */
    private void restoreMusics(List musics) {
        showWaiting();
        for (Iterator iterator = musics.iterator(); iterator.hasNext(); ) {
            ((Music) iterator.next()).setDeleteState(1);
        }

        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                MusicManager.getInstance().updateMusics(musics);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaiting();
                        ToastUtil.show(ActivityDeletedMusic.this, R.string.succeed);
                        PlayerManager.getInstance().notifyDataChanged();
                        // Resets the icon and the adapter's ticks once the restore is saved.
                        clearSelection();
                    }
                });
            }
        });
    }

    /**
     * Only the positive button starts the deletion. Cancel just closes the dialog.
     */
    private void confirmDeleteMusics(ArrayList musics) {
        DialogHelper.AlertDialogBuilder builder = DialogStyler.buildMaterialDialog(ActivityDeletedMusic.this);

        builder.title = getString(R.string.delete);
        builder.message = getString(R.string.delete_musics);
        builder.positiveText = getString(R.string.delete);
        builder.negativeText = getString(R.string.cancel);
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CacheManager.clear();
                deleteSourceFiles(musics);
            }
        };
        DialogHelper.show(ActivityDeletedMusic.this, builder);
    }

    private void deleteSourceFiles(List list) {
        showWaiting();
        // deleteFiles gets two callbacks. The lambda receives the list items that were deleted and
        // saves their new states. The FileOperation callback then receives the final count.
        SourceFileHelper.deleteFiles(list, deleted -> {
            // Only songs still in state 0 (removed from the library, file kept) are marked 2 (file
            // deleted).
            List changed = new ArrayList<>();
            for (Iterator iterator = deleted.iterator(); iterator.hasNext(); ) {
                fileop.ListItem listItem = (fileop.ListItem) iterator.next();
                Music music = ((MusicItemData) listItem.getData()).getMusic();
                if (music.getDeleteState() == 0) {
                    music.setDeleteState(2);
                    changed.add(music);
                }
            }
            // Called even when no song changed state, in which case the list is empty.
            MusicManager.getInstance().updateMusics(changed);
        }, new app.file.FileOperation.Callback() {
            @Override
            public void onResult(List succeeded, int songCount) {
                dismissWaiting();
                if (songCount > 0) {
                    if (DebugConfig.DEBUG) {
                        Log.e("ActivityDeletedMusic", "onResult:" + songCount);
                    }

                    PlayerManager.getInstance().notifyDataChanged();
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        // The waiting state is dismissed before the base teardown.
        dismissWaiting();
        super.onDestroy();
    }

    private void showWaiting() {
        ProgressDialogHelper.show(this, getString(R.string.common_waiting));
    }

    private void dismissWaiting() {
        CacheManager.clear();
    }

    /**
     * Resets both the select-all icon and the adapter's ticks.
     */
    public void clearSelection() {
        selectAllIcon.setSelected(false);
        adapter.clearSelection();
    }

    /**
     * Opens this screen with a plain explicit intent.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityDeletedMusic.class));
    }
}

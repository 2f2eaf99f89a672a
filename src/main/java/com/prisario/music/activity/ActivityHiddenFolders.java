/*
 * A list of the folders and songs that are currently hidden. initView sets up the toolbar, the
 * adapter and the empty-state view, then calls refresh, which starts a load. loadData collects the
 * hidden folder sets and hidden songs into one HiddenLoadParam, and onDataLoaded hands it to the
 * adapter and switches between the list and the empty view. Adding entries is done on
 * ActivityHiddenFoldersAdd, reached from the toolbar or from the empty view's button.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import util.StatusBarUtil;

import app.player.view.EmptyViewController;

import o5.HiddenFoldersAdapter;

import q8.HiddenLoadParam;

import data.MusicManager;

public class ActivityHiddenFolders extends BaseActivity {

    private HiddenFoldersAdapter adapter;
    private MenuItem addMenuItem;
    private EmptyViewController emptyView;
    private MusicRecyclerView recyclerView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFolders.class));
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> this.onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders);
        // Kept so onDataLoaded can hide the add item whenever the list is empty.
        addMenuItem = toolbar.getMenu().findItem(R.id.menu_add);
        // Every menu click is reported as handled. Only menu_add does anything.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_add) {
                ActivityHiddenFoldersAdd.start(this);
            }
            return true;
        });

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new HiddenFoldersAdapter(this);
        recyclerView.setAdapter(adapter);

        emptyView = new EmptyViewController(recyclerView, findViewById(R.id.layout_list_empty));
        emptyView.setShowButton(true);
        emptyView.setButtonText(getString(R.string.add_files));
        // When the list is empty, this button is the way to add folders, because the toolbar add
        // item is hidden then.
        emptyView.setButtonClickListener(v -> ActivityHiddenFoldersAdd.start(ActivityHiddenFolders.this));
        emptyView.setImageResId(R.drawable.folder_empty_image);
        emptyView.setMessage(getString(R.string.no_hidden_folders));
        // Loads right away. Later loads come through refresh().
        refresh();
    }

    @Override
    public void refresh() {
        startLoading();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders;
    }

    @Override
    protected Object loadData(Object flag) {
        HiddenLoadParam param = new HiddenLoadParam();
        // Hidden folders and hidden songs are loaded together into one parameter object, so the
        // adapter receives both in a single setData.
        param.setFolders(MusicManager.getInstance().getMusicSets(MusicSet.HIDDEN_FOLDERS));
        param.setMusicList(MusicManager.getInstance().getMusicList(MusicSet.HIDDEN_SONGS));
        return param;
    }

    @Override
    protected void onDataLoaded(Object flag, Object data) {
        // The data object is the HiddenLoadParam built in loadData.
        HiddenLoadParam param = ((HiddenLoadParam) data);
        adapter.setData(param);
        // An empty adapter hides the toolbar add item and shows the empty view. Any content brings
        // the add item back and shows the list.
        if (adapter.getItemCount() == 0) {
            addMenuItem.setVisible(false);
            emptyView.showEmptyView();
        } else {
            addMenuItem.setVisible(true);
            emptyView.showList();
        }
    }
}

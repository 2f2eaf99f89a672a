/*
 * Lets the user browse device folders and tick the ones to scan, then returns the ticked paths to
 * the activity that started it. The starting caller sends the current selection under
 * "selectPaths", and the Start button returns the edited set under the same key with RESULT_OK.
 * FileExplorer drives navigation: it builds folder items through FolderItemFactory and reports
 * each directory change to onDirectoryChanged, which fills PathAdapter. In the background, refresh
 * loads the library's folder music sets so that each row can show how many songs lie under its
 * path. Back presses first move up inside the explorer before closing the screen.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import app.config.MusicSetUtil;
import app.theme.ThemeViewUpdater;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SelectBox;

import explorer.FileExplorer;
import explorer.FileItem;
import explorer.FileNavigationListener;
import explorer.FolderItem;
import explorer.ItemCreator;

import image.AlbumArtLoader;
import artwork.MusicSetIcons;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import util.DensityUtil;
import util.ColorUtil;
import util.ListUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import skin.DialogBinder;
import skin.ThemeManager;

import data.BackgroundTask;
import data.MusicManager;

public class ScanSettingActivity extends BaseActivity implements FileNavigationListener {
    private FileExplorer folderSelector;
    private ScanSettingActivity.PathAdapter pathAdapter;
    private LinearLayoutManager layoutManager;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Library folder sets from the last refresh, with every non-null path ending in "/". They are
     * replaced only on the UI thread and read by countSongs.
     */
    private final List folderList = new ArrayList();
    /**
     * A LinkedHashSet drops duplicates and keeps insertion order. For example, an incoming list
     * "/a", "/b", "/a" becomes "/a", "/b", and that is the order in which it is returned.
     */
    private final Set selectedPaths = new LinkedHashSet();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    public static void startForResult(Activity activity, ArrayList arrayList, int requestCode) {
        Intent intent = new Intent(activity, ScanSettingActivity.class);
        intent.putExtra("selectPaths", arrayList);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean initData(Bundle bundle) {
        Intent intent = this.getIntent();
        if (intent != null) {
            ArrayList<String> strings = intent.getStringArrayListExtra("selectPaths");
            if (strings != null) {
                this.selectedPaths.addAll(strings);
            }
        }
        return super.initData(bundle);
    }

    @Override
    public boolean applyTheme(DialogBinder templateInfo, Object tag, View view) {
        if ("scanButton".equals(tag)) {
            ViewUtil.setBackground(view, ColorUtil.createBackground(DensityUtil.dp2px(view.getContext(), 30), DensityUtil.dp2px(view.getContext(), 1.5f), templateInfo.getThemeColor(), templateInfo.getBackgroundColor()));
            ((TextView) view).setTextColor(templateInfo.getThemeColor());
            return true;
        }
        return super.applyTheme(templateInfo, tag, view);
    }

    @Override
    public void applyTheme(DialogBinder templateInfo) {
        super.applyTheme(templateInfo);
        ThemeManager.getInstance().applyTag(recyclerView, ThemeViewUpdater.INSTANCE, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(templateInfo.getSubtitleColor());
        }
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        pathAdapter = new ScanSettingActivity.PathAdapter(getLayoutInflater());
        recyclerView.setAdapter(pathAdapter);
        // Start returns every ticked path, including ones added by the caller and never shown in
        // this session, as an ArrayList under "selectPaths".
        findViewById(R.id.scan_setting_path_start).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("selectPaths", new ArrayList(selectedPaths));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        this.folderSelector = new FileExplorer(new FolderItemFactory());
        // Returning true stops the open. A folder with no children shows a toast and stays closed,
        // while any other folder opens normally.
        this.folderSelector.setOnOpenInterceptor((pathItem, file) -> {
            if (file.getChildCount() == 0) {
                ToastUtil.show(ScanSettingActivity.this, R.string.no_subfolders);
                return true;
            }
            return false;
        });
        this.folderSelector.setNavigationListener(this);
        this.folderSelector.setActivity(this);
        // Rows can bind before refresh finishes. Their song counts read 0 until the load calls
        // notifyDataSetChanged.
        this.folderSelector.openRoot();
        refresh();
    }

    @Override
    public void refresh() {
        BackgroundTask.execute(new Runnable() {

            @Override
            public void run() {
                // Adds a trailing slash so that countSongs's prefix test also matches the folder
                // itself. For example, "/a" becomes "/a/", and countSongs("/a") tests for the
                // prefix "/a/". Null paths are left as they are.
                final ArrayList<MusicSet> folders = MusicManager.getInstance().getMusicSets(MusicSet.FOLDER);
                for (MusicSet musicSet : folders) {
                    if (musicSet.getPath() == null || musicSet.getPath().endsWith("/")) continue;
                    musicSet.setPath(musicSet.getPath() + "/");
                }

                // The list is swapped and the adapter told to redraw on the UI thread, so binding
                // never reads folderList while it is being changed.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (folders != null) {
                            folderList.clear();
                            folderList.addAll(folders);
                            pathAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The toolbar's back arrow also comes here. If goBack reports that the explorer handled
        // the press, the screen stays open; otherwise the default back closes it without setting a
        // result.
        if (this.folderSelector.goBack()) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before initView created the explorer.
        if (this.folderSelector != null) {
            this.folderSelector.release();
        }
        super.onDestroy();
    }

    @Override
    public void onDirectoryChanged(FolderItem pathItem, boolean restoreState) {
        if (pathItem.isRoot()) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(pathItem.getName());
            toolbar.setSubtitle(pathItem.getPath());
        }
        pathAdapter.setItems(pathItem.getChildren());
        // The saved scroll position is restored only when restoreState is true. It pairs with
        // savePosition, which is called before a row opens its folder.
        if (restoreState) {
            this.folderSelector.restorePosition(layoutManager);
        }
    }

    /**
     * Produces a FolderItem for each visible directory, named after the file and holding its
     * absolute path. Plain files and hidden directories produce null.
     */
    private static final class FolderItemFactory extends ItemCreator {
        @Override
        public FileItem createItem(FolderItem fileSystemObject, File file) {
            if (file.isDirectory() && !file.isHidden()) {
                FileItem pathItem = new FolderItem(fileSystemObject);
                pathItem.setName(file.getName());
                pathItem.setPath(file.getAbsolutePath());
                return pathItem;
            }
            return null;
        }
    }

    /**
     * Holds the explorer's current child list as given by setItems, which replaces the list and
     * redraws every row.
     */
    private class PathAdapter extends RecyclerView.Adapter {
        private List items;
        private LayoutInflater inflater;

        PathAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setItems(List list) {
            items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The theme is applied again on each bind, so a recycled row also picks up the current
            // colours.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            ((PathViewHolder) holder).bind((FileItem) items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PathViewHolder(inflater.inflate(R.layout.activity_scan_setting_list_item, parent, false));
        }
    }

    /**
     * Binds one explorer row. Clicking the row opens the folder, while the select box adds its
     * path to, or removes it from, the shared selectedPaths set.
     */
    private class PathViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SelectBox.OnSelectChangedListener {
        private FileItem item;
        private SelectBox checkBox;
        private ImageView imageView;
        private TextView titleView;
        private TextView extraView;

        PathViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.scan_setting_item_checkbox);
            imageView = itemView.findViewById(R.id.scan_setting_item_image);
            titleView = itemView.findViewById(R.id.scan_setting_item_title);
            extraView = itemView.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Adds up the music counts of every loaded folder set whose path starts with the given
         * path followed by "/". Until refresh finishes, folderList is empty and the result is 0.
         */
        private int countSongs(String path) {
            int count = 0;
            // Prefix match on the path and a slash, so a folder's count includes its subfolders
            // but not a sibling whose name it begins. For example, sets "/a/" with 3 songs,
            // "/a/b/" with 2 songs and "/ab/" with 4 songs give countSongs("/a") = 5.
            for (Object item : folderList) {
                MusicSet folder = (MusicSet) item;
                if (folder.getPath() != null && folder.getPath().startsWith(path + "/")) {
                    count += folder.getMusicCount();
                }
            }
            return count;
        }

        public void bind(FileItem item) {
            this.item = item;
            if (item.isDirectory()) {
                FolderItem folder = (FolderItem) item;
                // A non-zero image id loads that folder's own image; otherwise the default folder
                // icon is shown.
                if (folder.getImageId() != 0) {
                    AlbumArtLoader.loadImage(imageView, folder.getImageId());
                } else {
                    AlbumArtLoader.loadImage(imageView, MusicSetIcons.getDefaultFolderIcon());
                }
            }
            // The tick state comes from selectedPaths, so it stays correct when a row is recycled
            // or a folder is reopened.
            checkBox.setSelected(selectedPaths.contains(item.getPath()));
            titleView.setText(item.getName());
            extraView.setText(MusicSetUtil.formatSongCount(countSongs(item.getPath())));
        }

        @Override
        public void onClick(View v) {
            if (item.isDirectory()) {
                // The scroll position is saved before the folder opens. It is restored when
                // onDirectoryChanged later receives restoreState true.
                folderSelector.savePosition(layoutManager);
                folderSelector.open((FolderItem) item, false);
            }
        }

        @Override
        public void onSelectChanged(SelectBox box, boolean byUser, boolean selected) {
            // Only changes made by the user edit the selection; changes with byUser false leave
            // selectedPaths as it is.
            if (byUser) {
                if (selected) {
                    selectedPaths.add(item.getPath());
                } else {
                    selectedPaths.remove(item.getPath());
                }
            }
        }
    }

}

/*
 * Lets the user browse the device's folders for .lrc files and assign one as the lyrics of a given
 * song. A FileExplorer walks the folders using LrcFileFactory, which keeps only visible folders
 * and .lrc files, and reports each folder it opens to onDirectoryChanged. onDirectoryChanged
 * updates the toolbar, the list and the empty view. Tapping a folder goes down into it, Back
 * climbs up until the root, tapping a file stores it as the song's lyrics and closes the lyric
 * screens, and long-pressing a file opens a dialog for it.
 */
package com.prisario.music.activity;

import android.content.Context;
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

import app.dialog.LyricFileDialog;
import app.player.view.EmptyViewController;
import app.theme.ThemeViewUpdater;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.view.recycle.MusicRecyclerView;

import explorer.FileNavigationListener;
import explorer.FileExplorer;
import explorer.FileItem;
import explorer.ItemCreator;
import browser.LrcFile;
import explorer.FolderItem;

import image.AlbumArtLoader;
import artwork.MusicSetIcons;

import ui.ActivityCallback;

import java.io.File;
import java.util.List;

import lyric.MusicLyricUpdater;

import util.StatusBarUtil;
import util.ToastUtil;

import skin.DialogBinder;
import skin.ThemeManager;

import player.MusicSetHelper;
import player.PlayerManager;

public class ActivityLrcBrowser extends BaseActivity implements FileNavigationListener {

    /**
     * The song whose lyrics are being chosen, read from the "KEY_MUSIC" extra that start writes.
     */
    private Music music;

    public static void start(Context context, Music music) {
        // Unsupported songs get a toast and no screen.
        if (MusicSetHelper.isUnsupported(music)) {
            ToastUtil.show(context, R.string.music_unsupported);
            return;
        }
        Intent intent = new Intent(context, ActivityLrcBrowser.class);
        intent.putExtra("KEY_MUSIC", music);
        context.startActivity(intent);
    }

    private FileExplorer browser;
    private LinearLayoutManager layoutManager;
    private EmptyViewController emptyState;
    private MusicRecyclerView recyclerView;
    private LrcListAdapter adapter;
    private Toolbar toolbar;

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        this.toolbar = rootView.findViewById(R.id.toolbar);
        this.toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        this.toolbar.setTitle(R.string.file_choose);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLrcBrowser.this.onBackPressed();
            }
        });
        this.recyclerView = findViewById(R.id.recyclerview);
        this.layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new LrcListAdapter(getLayoutInflater());
        this.recyclerView.setAdapter(this.adapter);
        // Toggles between the list and the "no lrc" view, based on the item count after each
        // folder change.
        this.emptyState = new EmptyViewController(this.recyclerView, rootView.findViewById(R.id.layout_list_empty));
        this.emptyState.setMessage(getString(R.string.no_lrc_1));
        // Both listeners are set before start, so the first folder change already reaches
        // onDirectoryChanged.
        this.browser = new FileExplorer(new LrcFileFactory());
        this.browser.setActivity(this);
        this.browser.setNavigationListener(this);
        this.browser.openRoot();
    }

    @Override
    public void applyTheme(DialogBinder theme) {
        super.applyTheme(theme);
        // Re-tints the list dividers. The subtitle color is set apart from the rest, because the
        // subtitle holds the folder path.
        ThemeManager.getInstance().applyTag(this.recyclerView, ThemeViewUpdater.INSTANCE, "TAG_RECYCLER_DIVIDER");
        if (this.toolbar != null) {
            this.toolbar.setSubtitleTextColor(theme.getSubtitleColor());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lrc_browser;
    }

    @Override
    protected boolean initData(Bundle bundle) {
        if (getIntent() != null) {
            this.music = getIntent().getParcelableExtra("KEY_MUSIC");
        }
        // Without a song there is nothing to assign lyrics to. The method then returns true
        // without calling the base initData.
        if (this.music == null) {
            return true;
        }
        return super.initData(bundle);
    }

    @Override
    public void onBackPressed() {
        // Back first climbs one folder level. Only when goBack returns false does the screen
        // close.
        if (this.browser.goBack()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (this.browser != null) {
            this.browser.release();
        }
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // Also called for library changes, which may come before initView or after a failed start.
        if (this.browser == null || this.browser.getCurrentFolder() == null) {
            return;
        }
        // Re-reads the folder now shown. The false matches normal taps, so no saved scroll
        // position is restored.
        this.browser.open(this.browser.getCurrentFolder(), false);
    }

    @Override
    public void onDirectoryChanged(FolderItem current, boolean restoreState) {
        // The root gets a fixed title and no subtitle. Other folders show their name as the title
        // and their full path as the subtitle.
        if (current.isRoot()) {
            this.toolbar.setTitle(R.string.scan_specified_folder);
            this.toolbar.setSubtitle(null);
        } else {
            this.toolbar.setTitle(current.getName());
            this.toolbar.setSubtitle(current.getPath());
        }
        this.adapter.setItems(current.getChildren());
        if (this.adapter.getItemCount() > 0) {
            this.emptyState.showList();
        } else {
            this.emptyState.showEmptyView();
        }
        // Set when returning to a folder. The scroll position saved by savePosition in the item
        // click is restored.
        if (restoreState) {
            this.browser.restorePosition(this.layoutManager);
        }
    }

    /**
     * Raw-typed list of FileItem objects, replaced as a whole on each folder change. getItemCount
     * treats a null list as empty.
     */
    private class LrcListAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        private List items;

        LrcListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public LrcItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LrcItemHolder(this.inflater.inflate(R.layout.activity_lrc_browser_list_item, parent, false));
        }

        public void setItems(List items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (this.items != null) {
                return this.items.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Rows are recycled, so the current theme is applied again on each bind before the
            // item is shown.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            ((LrcItemHolder) holder).bind((FileItem) this.items.get(position));
        }
    }

    /**
     * Returning null leaves a file out of the list. Hidden entries are always dropped, and for
     * files only names ending in .lrc in any case are kept. For example, "Song.LRC" becomes an
     * LrcFile, while "song.txt" and ".cache" give null.
     */
    private static final class LrcFileFactory extends ItemCreator {

        @Override
        public FileItem createItem(FolderItem parent, File file) {
            if (file.isHidden()) {
                return null;
            }
            if (file.isDirectory()) {
                FileItem item = new FolderItem(parent);
                item.setName(file.getName());
                item.setPath(file.getAbsolutePath());
                return item;
            } else if (!file.getName().toLowerCase().endsWith(".lrc")) {
                return null;
            } else {
                FileItem item = new LrcFile(parent);
                item.setName(file.getName());
                item.setPath(file.getAbsolutePath());
                return item;
            }
        }
    }

    private class LrcItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        FileItem item;
        ImageView icon;
        TextView titleView;

        LrcItemHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.lrc_browser_item_image);
            this.titleView = itemView.findViewById(R.id.lrc_browser_item_title);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        public void bind(FileItem item) {
            this.item = item;
            // An icon of 0 means the folder has none set. Files always get the default icon.
            int iconRes = item.isDirectory() ? ((FolderItem) item).getImageId() : 0;
            if (iconRes == 0) {
                iconRes = MusicSetIcons.getDefaultIcon(item.isDirectory());
            }
            AlbumArtLoader.loadImage(this.icon, iconRes);
            this.titleView.setText(item.getName());
        }

        @Override
        public void onClick(View v) {
            if (this.item.isDirectory()) {
                // The scroll position is saved before going down, so Back can restore it when
                // onDirectoryChanged is called with restoreState.
                ActivityLrcBrowser.this.browser.savePosition(ActivityLrcBrowser.this.layoutManager);
                ActivityLrcBrowser.this.browser.open((FolderItem) this.item, false);
                return;
            }
            // After the lyric path is stored for the song, every open lyric browser and lyric list
            // screen is closed, not only this one.
            MusicLyricUpdater.update(music, this.item.getPath());
            for (ActivityCallback activityCallback : (List<ActivityCallback>) PlayerManager.getInstance().getActivityCallbacks()) {
                if (activityCallback instanceof ActivityLrcBrowser) {
                    ((ActivityLrcBrowser) activityCallback).finish();
                } else if (activityCallback instanceof ActivityLyricList) {
                    ((ActivityLyricList) activityCallback).finish();
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Folders return false, so a long press on them is not consumed. Files are wrapped in
            // a LyricFile with the same name and path for the dialog.
            if (this.item.isDirectory()) {
                return false;
            }
            LyricFile lyricFile = new LyricFile();
            lyricFile.setName(this.item.getName());
            lyricFile.setPath(this.item.getPath());
            LyricFileDialog.newInstance(lyricFile).show(ActivityLrcBrowser.this.getSupportFragmentManager(), null);
            return true;
        }
    }
}

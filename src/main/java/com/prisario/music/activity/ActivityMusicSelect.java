/*
 * Lets the user check songs from a chosen source list, or browse folders to find them, and adds
 * the checked songs to the set passed in the "KEY_MUSIC_SET" extra. The list shows either
 * musicAdapter (songs with checkboxes) or folderAdapter (folder sets). The toolbar switch, folder
 * taps, spinner picks and back navigation change currentAdapter and currentSet, then call
 * refreshView or refresh, which builds a LoadParams and passes it to startLoading. loadData runs
 * the query and onDataLoaded applies the result, ignoring any load whose folderMode no longer
 * matches the adapter on screen. Confirming sends a MusicAddParams through the same
 * loadData/onDataLoaded path, after which the activity finishes.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomSpinner;
import com.prisario.music.view.index.IndexHelper;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.player.view.EmptyViewController;
import app.theme.ThemeViewUpdater;
import app.config.MusicPreferences;
import app.config.MusicSetUtil;
import app.config.ToolbarUtils;

import util.DebugConfig;
import util.ViewUtil;
import util.BackgroundRunner;
import util.ConnectivityUtil;
import util.DensityUtil;
import util.MusicHelper;
import util.ColorUtil;
import util.ToastUtil;
import util.EditTextUtil;
import util.StatusBarUtil;
import util.KeyboardUtils;

import skin.DialogBinder;
import skin.ThemeManager;

import adapter.FolderAdapter;
import adapter.MusicAdapter;
import adapter.SelectAdapter;
import adapter.SelectionListener;

import dialog.CacheManager;
import helper.ActivityHelper;
import data.MusicManager;
import player.PlayerManager;
import progress.ProgressDialogHelper;
import listener.ItemClickListener;

/**
 * Handles clicks on the search clear button and the select-all icon, watches the search box as a
 * TextWatcher, and takes spinner picks through onItemClick.
 */
public class ActivityMusicSelect extends BaseActivity implements View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener {

    private EmptyViewController emptyHelper;
    /**
     * Destination set read from the intent. It is excluded from the spinner, and its songs are
     * loaded as originMusics.
     */
    private MusicSet targetMusicSet;
    /**
     * Source set whose songs are listed. It starts as the all-songs set and changes on folder
     * taps, spinner picks and the switch back from folders.
     */
    private MusicSet currentSet;
    private MusicRecyclerView recyclerView;
    private MusicAdapter musicAdapter;
    private CustomSpinner setSpinner;
    /**
     * Raw list behind the spinner. Its index order matches the spinner entries, so onItemClick can
     * map a position straight to a set.
     */
    private final List setList = new ArrayList<>();
    private SelectAdapter currentAdapter;
    private MenuItem switchMenuItem;
    private MenuItem sortMenuItem;
    private IndexHelper indexBarHelper;
    private ImageView searchClearButton;
    private EditText searchEdit;
    private FolderAdapter folderAdapter;
    private ImageView selectAllIcon;
    private View selectAllBanner;
    private View selectAllGroup;
    private TextView confirmButton;
    /**
     * Overwritten only when switching into folder mode, so that switching back restores the set
     * that was showing before.
     */
    private MusicSet savedSet; // 保存选择的歌单
    private Toolbar toolbar;

    /**
     * Runs on every selection change. The title uses the singular string only when exactly one
     * song is checked, and the confirm button is hidden while nothing is checked.
     */
    private final SelectionListener adapterStateListener = new SelectionListener() {
        @Override
        public void onSelectionChanged(int selectCount) {
            selectAllIcon.setSelected(musicAdapter.isAllSelected());
            int count = musicAdapter.getSelectedCount();
            if (count == 1) {
                toolbar.setTitle(getString(R.string.select_music, count));
            } else {
                toolbar.setTitle(getString(R.string.select_musics, count));
            }
            ToolbarUtils.applyTitleStyle(toolbar);
            ViewUtil.setGone(confirmButton, selectCount == 0);
        }
    };

    /**
     * Folder taps, only while connected. The song list is emptied first so the previous songs are
     * not shown while the folder loads, then refreshView switches to the song adapter and starts a
     * load.
     */
    private final ItemClickListener setClickListener = new ItemClickListener() {
        public void onSetClick(MusicSet set, View view, int position) {
            if (ConnectivityUtil.isConnected()) {
                // A too-quick repeat tap is ignored (the tap debounce). The clicked folder
                // becomes the current set and is shown in the list adapter.
                if (!currentSet.equals(set)) {
                    currentSet = set;
                }
                musicAdapter.setMusics(new ArrayList<>());
                currentAdapter = musicAdapter;
                refreshView();
            }
        }

        @Override
        public void onItemClick(Object item, View view, int position) {
            onSetClick((MusicSet) item, view, position);
        }
    };

    /**
     * Snapshot of the state when the load was requested. onDataLoaded compares folderMode with the
     * adapter shown at delivery time.
     */
    private static class LoadParams {
        MusicSet originSet;
        MusicSet currentSet;
        boolean folderMode;
    }

    /**
     * A song-mode load fills originMusics, currentMusics and setList. A folder-mode load fills
     * only folderSets.
     */
    private static class LoadResult {
        List originMusics;
        List currentMusics;
        List setList;
        List folderSets;
    }

    /**
     * Request to add musics to targetSet. It is routed through loadData like a normal load.
     */
    private static class MusicAddParams {
        List musics;
        MusicSet targetSet;
    }

    private static class AddResult {
        boolean success;
        int count;
    }


    /**
     * Identity check: folder mode means the folder adapter is the one in use.
     */
    private boolean isFolderMode() {
        return currentAdapter == folderAdapter;
    }

    /**
     * True when the songs of one folder are being listed. The switch icon and back navigation then
     * lead to the folder list rather than to plain song mode.
     */
    private boolean isFolderSet() {
        return currentSet != null && currentSet.getId() == MusicSet.FOLDER;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_select;
    }

    @Override
    protected boolean initData(Bundle savedInstanceState) {
        // Both the current set and the remembered set start as the all-songs set.
        savedSet = currentSet = MusicSetUtil.createSongsSet(this);
        if (getIntent() != null) {
            targetMusicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
        }
        // When the extra is missing, this returns true without calling the base initData.
        return targetMusicSet == null || super.initData(savedInstanceState);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // 状态栏
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_songs);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_music_select);
        switchMenuItem = toolbar.getMenu().findItem(R.id.menu_switch);
        sortMenuItem = toolbar.getMenu().findItem(R.id.menu_sort);
        switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
        toolbar.setOnMenuItemClickListener(item -> {
            if (R.id.menu_switch == item.getItemId()) {
                // From plain song mode this enters folder mode and remembers currentSet. From
                // folder mode, or from one folder's songs, it returns to that remembered set.
                // Example: on Recent Play, switch goes to folders, a folder tap sets currentSet to
                // that folder, and switching again restores Recent Play.
                if (!isFolderMode() && !isFolderSet()) {
                    currentAdapter = folderAdapter;
                    savedSet = currentSet;
                } else {
                    currentAdapter = musicAdapter;
                    currentSet = savedSet;
                }
                refreshView();
                KeyboardUtils.hideKeyboard(searchEdit, ActivityMusicSelect.this);
            } else if (item.getItemId() == R.id.menu_sort) {
                // The menu item's own view anchors the sort popup. If no view with that id is
                // found, nothing is shown.
                View menuItem = toolbar.findViewById(item.getItemId());
                if (menuItem != null) {
                    showSortMenu(menuItem);
                }
            }
            return true;
        });

        selectAllBanner = rootView.findViewById(R.id.select_all_banner);
        selectAllGroup = rootView.findViewById(R.id.select_all_group);
        confirmButton = rootView.findViewById(R.id.button_confirm);
        // Adding is started only while connected.
        confirmButton.setOnClickListener(v -> {
            if (ConnectivityUtil.isConnected()) {
                addSelectedMusics();
            }
        });

        musicAdapter = new MusicAdapter(getLayoutInflater());
        folderAdapter = new FolderAdapter(getLayoutInflater());
        // Song mode is the initial state.
        currentAdapter = musicAdapter;
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(currentAdapter);
        musicAdapter.setSelectionListener(adapterStateListener);
        folderAdapter.setItemClickListener(setClickListener);
        ViewStub emptyView = rootView.findViewById(R.id.layout_list_empty);
        emptyHelper = new EmptyViewController(recyclerView, emptyView);
        selectAllIcon = rootView.findViewById(R.id.main_info_selectall);
        selectAllIcon.setOnClickListener(ActivityMusicSelect.this);
        searchClearButton = (ImageView) findViewById(R.id.search_edit_clear);
        searchClearButton.setOnClickListener(this);
        searchEdit = rootView.findViewById(R.id.search_edit_text);
        // Caps search input at 120 characters.
        EditTextUtil.setMaxLength(searchEdit, 120);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                KeyboardUtils.hideKeyboard(searchEdit, ActivityMusicSelect.this);
            }
            // Returning false lets the default editor action still run after the keyboard is
            // hidden.
            return false;
        });

        setSpinner = rootView.findViewById(R.id.main_info_spinner);
        // Initial fill with no loaded sets: song mode gets only the four built-in sets. The full
        // list arrives with the first onDataLoaded.
        loadSetSpinner(null, currentSet.getId() == MusicSet.FOLDER);
        setSpinner.setOnItemClickListener(ActivityMusicSelect.this);
        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        indexBarHelper = new IndexHelper(recyclerView, indexBar);

        // First load of the song list.
        refresh();
    }

    @Override
    protected Object loadData(Object param) {
        if (param instanceof LoadParams) {
            LoadParams loadParams = (LoadParams) param;
            LoadResult result = new LoadResult();
            // Folder mode only needs the list of folder sets.
            if (loadParams.folderMode) {
                result.folderSets = MusicManager.getInstance().getMusicSets(MusicSet.FOLDER, true);
            } else {
                // Songs already in the destination set are passed to setExistingMusics alongside
                // the source songs.
                result.originMusics = MusicManager.getInstance().getMusicList(loadParams.originSet, true);
                result.currentMusics = MusicManager.getInstance().getMusicList(loadParams.currentSet, true);
                // Sets of id -6 fill the spinner with sets from getMusicSets(-6); any other set
                // fills it with playlists.
                if (loadParams.currentSet.getId() == MusicSet.FOLDER) {
                    result.setList = MusicManager.getInstance().getMusicSets(MusicSet.FOLDER, true);
                } else {
                    result.setList = MusicManager.getInstance().getPlaylists(true);
                }
            }
            return result;
        } else if (param instanceof MusicAddParams) {
            MusicAddParams addParams = (MusicAddParams) param;
            AddResult result = new AddResult();
            // In the favorite case, each added song is also flagged favorite, and the same song
            // objects are handed to the player so its copies match.
            MusicManager.getInstance().addToSet(addParams.musics, addParams.targetSet);
            if (addParams.targetSet.getId() == MusicSet.FAVORITE) {
                for (Music music : (List<Music>) addParams.musics) {
                    music.setFavorite(true);
                }
                PlayerManager.getInstance().updateMusics(addParams.musics);
            }
            // success is set whenever addToSet returns, and count is the number of songs sent.
            result.success = true;
            result.count = addParams.musics.size();
            return result;
        }
        // Any other param type is handled by the base class.
        return super.loadData(param);
    }

    @Override
    protected void onDataLoaded(Object param, Object result) {
        if (param instanceof LoadParams) {
            LoadParams loadParams = (LoadParams) param;
            LoadResult loadResult = (LoadResult) result;
            // A result is applied only when the mode it was requested for is still the mode on
            // screen. A song load that finishes after a switch to folders, or the reverse, is
            // dropped.
            if (!loadParams.folderMode) {
                if (!isFolderMode()) { // 列表
                    // Only deletable sets get a stored sort style. For other sets null is passed,
                    // and updateMenuItems hides the sort item for them.
                    String sortStyle = MusicSetUtil.isDeletable(loadParams.currentSet) ? MusicPreferences.getInstance().resolveSortStyle(loadParams.currentSet.getId(), true) : null;
                    musicAdapter.setMusics(loadResult.currentMusics, sortStyle);
                    musicAdapter.setExistingMusics(loadResult.originMusics);
                    emptyHelper.setEmptyVisible(currentAdapter.getItemCount() == 0);
                    ViewUtil.setGone(selectAllGroup, currentAdapter.getItemCount() == 0);
                    // The spinner is rebuilt with the freshly loaded sets each time a song load
                    // lands.
                    loadSetSpinner(loadResult.setList, loadParams.currentSet.getId() == MusicSet.FOLDER);
                }
            } else if (isFolderMode()) { // 文件夹
                folderAdapter.setSetList(loadResult.folderSets);
                emptyHelper.setEmptyVisible(currentAdapter.getItemCount() == 0);
            }
            refreshIndexBar();
        } else if (param instanceof MusicAddParams) {
            // The destination set is returned as the result, and the activity closes before the
            // player is notified.
            CacheManager.clear();
            if (targetMusicSet != null) {
                Intent intent = new Intent();
                intent.putExtra("KEY_MUSIC_SET", targetMusicSet);
                setResult(RESULT_OK, intent);
            }
            finish();

            AddResult addResult = (AddResult) result;
            if (addResult.success) {
                // Large adds delay the player notification. Example: 1500 songs wait 1000 ms,
                // while exactly 1000 songs are notified at once (0 ms).
                BackgroundRunner.getInstance().postDelayed(() -> PlayerManager.getInstance().notifyDataChanged(), addResult.count > 1000 ? 1000L : 0L);
            }
        }
    }

    private void addSelectedMusics() {
        MusicAddParams addParams = new MusicAddParams();
        // An empty selection shows a toast and starts no work.
        if (musicAdapter.getSelectedCount() == 0) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        // Copies the selection so the add works on a fixed list.
        addParams.musics = new ArrayList<>(musicAdapter.getSelectedMusics());
        addParams.targetSet = targetMusicSet;
        ProgressDialogHelper.show(this, getString(R.string.common_waiting));
        startLoading(addParams);
    }

    private void loadSetSpinner(List selectSetList, boolean isFolderMode) {
        setList.clear();
        // In folder mode the spinner lists only folder sets. Otherwise the four built-in sets come
        // first, then the loaded playlists.
        if (isFolderMode) {
            if (selectSetList != null) {
                setList.addAll(selectSetList);
            }
        } else {
            MusicSet songSet = MusicSetUtil.createSongsSet(this);
            songSet.setName(getString(R.string.all_songs));
            setList.add(songSet);
            setList.add(MusicSetUtil.createRecentPlaySet(this));
            setList.add(MusicSetUtil.createRecentAddSet(this));
            setList.add(MusicSetUtil.createMostPlayedSet(this));
            if (selectSetList != null) {
                setList.addAll(selectSetList);
            }
            // The destination is removed so songs cannot be added from a set into itself.
            setList.remove(targetMusicSet);
        }
        // Stays -1 when currentSet matches no entry, and that -1 is passed to setSelection as is.
        int position = -1;
        String[] setNames = new String[setList.size()];
        for (int i = 0; i < setList.size(); i++) {
            setNames[i] = MusicSetUtil.getSetDisplayName((MusicSet) setList.get(i));
            if (MusicHelper.isEqual(currentSet, setList.get(i))) {
                position = i;
            }
        }
        setSpinner.setEntries(setNames);
        setSpinner.setSelection(position);
    }

    private void refreshIndexBar() {
        if (isFolderMode()) {
            // The index bar is built from folder sets in folder mode and from the shown songs
            // otherwise.
            indexBarHelper.update(MusicSet.FOLDER, folderAdapter.getSetList());
        } else {
            indexBarHelper.update(currentSet, musicAdapter.getMusicList(), true);
        }
    }

    private void refreshView() {
        if (isFolderMode()) {
            selectAllBanner.setVisibility(View.GONE);
            emptyHelper.setImageResId(R.drawable.folder_empty_image);
            emptyHelper.setMessage(getString(R.string.folder_is_empty));
        } else {
            selectAllBanner.setVisibility(View.VISIBLE);
            emptyHelper.setImageResId(R.drawable.music_empty_image);
            emptyHelper.setMessage(getString(R.string.music_empty));
        }
        // The switch icon shows the song icon whenever switching would lead back to song mode.
        if (isFolderMode() || isFolderSet()) {
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_music);
        } else {
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
        }
        // The watcher is detached so that restoring the text does not run afterTextChanged. Each
        // adapter keeps its own search text, which is restored here on every switch.
        searchEdit.removeTextChangedListener(this);
        searchEdit.setText(currentAdapter.getSearchText());
        // Puts the cursor after the restored text.
        searchEdit.setSelection(searchEdit.getText().length());
        searchEdit.addTextChangedListener(this);
        ViewUtil.setGone(searchClearButton, TextUtils.isEmpty(searchEdit.getText()));
        // In debug builds, shows a toast when the list's adapter is neither of the two adapters.
        if (DebugConfig.DEBUG) {
            RecyclerView.Adapter setAdapter = recyclerView.getAdapter();
            if (setAdapter != musicAdapter && setAdapter != folderAdapter) {
                ToastUtil.show(this, "此处有问题，需要修改");
            }
        }
        // The adapter is swapped only when it actually changed.
        if (recyclerView.getAdapter() != currentAdapter) {
            recyclerView.setAdapter(currentAdapter);
        }
        // Hidden until refresh delivers and onDataLoaded decides again.
        emptyHelper.setEmptyVisible(false);
        updateMenuItems();
        // A new load always follows, because the mode or the set has just changed.
        refresh();
    }

    private void showSortMenu(View view) {
        if (!isFolderMode()) {
            ActivityHelper.showMusicSortMenu(this, currentSet, view);
        } else {
            ActivityHelper.showSetSortMenu(this, view);
        }
    }

    @Override
    public void refresh() {
        // The destination set travels as originSet so each song load can fetch the songs it
        // already holds.
        LoadParams loadParams = new LoadParams();
        loadParams.folderMode = isFolderMode();
        loadParams.currentSet = currentSet;
        loadParams.originSet = targetMusicSet;
        startLoading(loadParams);
    }

    /**
     * Entry point. The set given here becomes the add destination.
     */
    public static void start(Context context, MusicSet musicSet) {
        Intent intent = new Intent(context, ActivityMusicSelect.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        context.startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the keyboard whenever the window loses focus.
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(searchEdit, ActivityMusicSelect.this);
        }
    }

    private void updateMenuItems() {
        if (isFolderMode()) {
            sortMenuItem.setVisible(true);
        } else {
            // Sort is always offered for folders. For songs it is offered only for deletable sets,
            // the same test onDataLoaded uses to pick a sort style.
            sortMenuItem.setVisible(MusicSetUtil.isDeletable(currentSet));
        }
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object tag, View view) {
        if ("selectAll".equals(tag)) {
            // When the background is the theme color, the text color is used in the middle slot
            // instead, so the icon does not match the background.
            if (binder.getBackgroundColor() == binder.getThemeColor()) {
                int selectCheckColor = ActivityHelper.getCheckColor(binder.isLightTheme());
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(selectCheckColor, binder.getTextColor(), selectCheckColor));
            } else {
                int selectCheckColor = ActivityHelper.getCheckColor(binder.isLightTheme());
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(selectCheckColor, binder.getThemeColor(), selectCheckColor));
            }
            return true;
        }
        // 搜索
        if ("editTextBackground".equals(tag)) {
            // Rounded 8dp fill at alpha 0x14 (about 8%): black on light themes, white on dark.
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(view.getContext(), 8.0F), binder.isLightTheme() ? 0x14000000 : 0x14FFFFFF));
            return true;
        }
        if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextColor(binder.getTextColor());
                // Hint text uses the text color at alpha 128, roughly half opacity.
                textView.setHintTextColor(ColorUtils.setAlphaComponent(binder.getTextColor(), 128));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(binder.getTextColor()));
            }
            return true;
        }
        // 选框颜色
        if ("selectBox".equals(tag)) {
            if (view instanceof ImageView) {
                // The check color here follows isDark, while the select-all icon follows
                // isLightTheme.
                int selectCheckColor = ActivityHelper.getCheckColor(binder.isDark());
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtil.createColorStateList(selectCheckColor, binder.getThemeColor(), selectCheckColor));
            }
            return true;
        }
        if ("buttonConfirm".equals(tag)) {
            ViewUtil.setBackground(view, ColorUtil.createRoundSelector(binder.getThemeColor(), 0x33ffffff, 1000.0F));
            return true;
        }
        // Unhandled tags fall back to the base class.
        return super.applyTheme(binder, tag, view);
    }

    @Override
    public void applyTheme(DialogBinder binder) {
        super.applyTheme(binder);
        // The empty view is themed together with the rest of the screen.
        emptyHelper.applyTheme(binder);
        ThemeManager.getInstance().applyTag(recyclerView, ThemeViewUpdater.INSTANCE, "TAG_RECYCLER_DIVIDER");
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.search_edit_clear) {
            // Clearing the text runs afterTextChanged, which resets the adapter's search.
            searchEdit.setText("");
        } else if (viewId == R.id.main_info_selectall) {
            // Toggles the icon first, then applies that new state to every song.
            v.setSelected(!v.isSelected());
            musicAdapter.selectAll(v.isSelected());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Blank input becomes an empty query, and any other input is lowercased before it reaches
        // the adapter.
        String query = MusicHelper.isBlank(s) ? "" : s.toString().toLowerCase();
        // The query goes to whichever adapter is shown, so folder and song searches are kept
        // separately.
        currentAdapter.setSearchText(query);
        ViewUtil.setGone(searchClearButton, TextUtils.isEmpty(s));
        emptyHelper.setEmptyVisible(currentAdapter.getItemCount() == 0);
        ViewUtil.setGone(selectAllGroup, currentAdapter.getItemCount() == 0);
        // "Select all" follows the rows now shown.
        selectAllIcon.setSelected(musicAdapter.isAllSelected());
        // The index bar is rebuilt so it matches the filtered rows.
        refreshIndexBar();
    }

    @Override
    public void onBackPressed() {
        // Back from one folder's song list returns to the folder list instead of closing.
        // currentSet stays that folder until something else changes it.
        if (!isFolderMode() && currentSet.getId() == MusicSet.FOLDER) {
            currentAdapter = folderAdapter;
            refreshView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared cache on every exit, also done after a successful add.
        CacheManager.clear();
        // Only assigned in initView, so it can still be null here.
        if (indexBarHelper != null) {
            indexBarHelper.release();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position indexes setList directly. Only the set changes, not the adapter, so
        // refresh is enough and refreshView is not needed.
        currentSet = (MusicSet) setList.get(position);
        updateMenuItems();
        refresh();
    }

}

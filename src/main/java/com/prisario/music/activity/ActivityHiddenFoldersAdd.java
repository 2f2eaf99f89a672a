/*
 * A picker for choosing folders, or individual songs, to hide. The adapter's mode decides what is
 * listed: mode 0 loads folder sets through LOAD_FOLDER, and any other mode loads all songs through
 * LOAD_MUSIC. switchListMode changes the adapter's filter and mode and then calls refresh again.
 * Typing in the search box filters the current list through afterTextChanged, and updateEmptyState
 * runs after every load and every filter. Confirming copies the selection and hides it in a
 * background task, updating both MusicManager and PlayerManager, then posts SaveFinishedRunnable
 * to the UI thread.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import audio.mp3.free.music.player.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import g7.HiddenFolderItem;
import g7.HiddenItem;
import g7.HiddenSetItem;

import java.util.ArrayList;
import java.util.List;

import util.ColorUtil;
import util.ConnectivityUtil;
import util.DensityUtil;
import util.EditTextUtil;
import util.KeyboardUtils;
import util.MusicHelper;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import skin.DialogBinder;
import theme.ThemeColors;
import skin.ThemeManager;

import app.player.view.EmptyViewController;

import o5.HiddenSelectAdapter;

import helper.ActivityHelper;

import data.BackgroundTask;
import data.MusicManager;

import player.PlayerManager;

import recycler.SpaceItemDecoration;

public class ActivityHiddenFoldersAdd extends BaseActivity implements TextWatcher {

    private HiddenSelectAdapter adapter;
    private MenuItem switchMenuItem;
    private EmptyViewController emptyView;
    private MusicRecyclerView recyclerView;
    private TextView confirmButton;
    private EditText searchEdit;
    private ImageView searchClearButton;

    /**
     * Picks the empty image and message from the current mode each time it runs: mode 0 gets the
     * folder wording, any other mode gets the music wording.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() == 0) {
            if (adapter.getMode() == 0) {
                emptyView.setImageResId(R.drawable.folder_empty_image);
                emptyView.setMessage(getString(R.string.folder_is_empty));
            } else {
                emptyView.setImageResId(R.drawable.music_empty_image);
                emptyView.setMessage(getString(R.string.music_empty));
            }
            emptyView.showEmptyView();
        } else {
            emptyView.showList();
        }
    }

    private void saveHiddenItems() {
        // The selection is copied on the UI thread, so the background task iterates its own list
        // rather than the adapter's.
        List<HiddenItem> selectedItems = new ArrayList<>(adapter.getSelectedItems());
        if (selectedItems.isEmpty()) {
            ToastUtil.show(this, R.string.nothing_selected);
            return;
        }
        BackgroundTask.execute(() -> {
            List<MusicSet> sets = new ArrayList<>();
            List folders = new ArrayList<>();
            // Any selected item that is not a HiddenFolderItem is treated as a HiddenSetItem.
            for (HiddenItem item : selectedItems) {
                if (item instanceof HiddenFolderItem) {
                    folders.add(((HiddenFolderItem) item).getFolder());
                } else {
                    sets.add(((HiddenSetItem) item).getMusicSet());
                }
            }

            if (!sets.isEmpty()) {
                MusicManager.getInstance().hideMusicSets(sets, true);
                // PlayerManager is told about hidden sets by their paths. For example, two
                // selected sets produce a list of their two paths.
                List<String> ids = new ArrayList<>(sets.size());
                for (MusicSet set : sets) {
                    ids.add(set.getPath());
                }
                PlayerManager.getInstance().updateHiddenIds(ids);
            }

            if (!folders.isEmpty()) {
                MusicManager.getInstance().hideFolders(folders, true);
                PlayerManager.getInstance().updateHiddenFolders(folders);
            }

            // Posted back to the UI thread because this code runs inside the background task.
            runOnUiThread(new SaveFinishedRunnable(ActivityHiddenFoldersAdd.this));
        });
    }

    private void switchListMode() {
        KeyboardUtils.hideKeyboard(searchEdit, this);
        if (adapter.getMode() == 0) {
            // A blank query becomes "" and anything else is lowercased, matching how
            // afterTextChanged normalises the text. For example "Rock" filters as "rock".
            String inputText = EditTextUtil.getText(searchEdit, true);
            if (!MusicHelper.isBlank(inputText)) {
                inputText = inputText.toLowerCase();
            } else {
                inputText = "";
            }
            adapter.setFilter(1, inputText);
            ((View) searchEdit.getParent()).setVisibility(View.VISIBLE);
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_folder);
            emptyView.setImageResId(R.drawable.folder_empty_image);
            emptyView.setMessage(getString(R.string.no_hidden_folders));
        } else {
            adapter.setFilter(0, "");
            ((View) searchEdit.getParent()).setVisibility(View.GONE);
            switchMenuItem.setIcon(R.drawable.vector_menu_switch_music);
            emptyView.setImageResId(R.drawable.music_empty_image);
            emptyView.setMessage(getString(R.string.music_empty));
        }
        // The theme is applied again to the whole root view after the visibility and icon changes
        // above.
        ThemeManager.getInstance().applyTheme(rootView, this);
        // Reload is needed after the mode changes, because refresh() picks the load tag from the
        // mode.
        refresh();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityHiddenFoldersAdd.class));
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_hidden_folders);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> this.onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_hidden_folders_add);
        switchMenuItem = toolbar.getMenu().findItem(R.id.menu_switch);
        toolbar.setOnMenuItemClickListener(item -> {
            if (R.id.menu_switch == item.getItemId()) {
                switchListMode();
                return true;
            }
            return false;
        });

        confirmButton = rootView.findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(v -> {
            // Saving happens only when ConnectivityUtil reports a connection. Otherwise the click
            // does nothing.
            if (ConnectivityUtil.isConnected()) {
                saveHiddenItems();
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new HiddenSelectAdapter(this);
        // The confirm button is hidden whenever the selection count is 0, so it is visible only
        // when there is something to save.
        adapter.setOnSelectionChanged(count -> ViewUtil.setGone(confirmButton, count == 0));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration().setSpace(DensityUtil.dp2px(this, 96)));

        emptyView = new EmptyViewController(recyclerView, findViewById(R.id.layout_list_empty));
        emptyView.setShowButton(false);
        emptyView.setImageResId(R.drawable.folder_empty_image);
        emptyView.setMessage(getString(R.string.no_hidden_folders));

        searchClearButton = findViewById(R.id.search_edit_clear);
        searchClearButton.setOnClickListener(v -> searchEdit.setText(""));
        searchEdit = rootView.findViewById(R.id.search_edit_text);
        // The search text is capped at 120 characters.
        EditTextUtil.setMaxLength(searchEdit, 120);
        // The activity is its own watcher. Only afterTextChanged does any work.
        searchEdit.addTextChangedListener(this);

        refresh();
    }

    @Override
    public void refresh() {
        if (adapter.getMode() == 0) {
            // Each tag must match the ones handled in loadData and onDataLoaded.
            startLoading(LOAD_FOLDER);
        } else {
            startLoading(LOAD_MUSIC);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hidden_folders_add;
    }

    private static final String LOAD_FOLDER = "LOAD_FOLDER";
    private static final String LOAD_MUSIC = "LOAD_MUSIC";

    @Override
    protected Object loadData(Object flag) {
        // Each tag returns a different list type, and onDataLoaded uses the same tag to choose
        // setFolders or setMusic. Any other tag goes to the base class.
        if (LOAD_FOLDER.equals(flag)) {
            return MusicManager.getInstance().getMusicSets(MusicSet.FOLDER);
        } else if (LOAD_MUSIC.equals(flag)) {
            return MusicManager.getInstance().getMusicList(MusicSet.ALL_SONGS);
        }
        return super.loadData(flag);
    }

    @Override
    protected void onDataLoaded(Object flag, Object data) {
        if (LOAD_FOLDER.equals(flag)) {
            adapter.setFolders((List) data);
        } else if (LOAD_MUSIC.equals(flag)) {
            adapter.setMusic((List) data);
        }
        updateEmptyState();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Blank text filters with "" while the clear button still follows TextUtils.isEmpty. For
        // example, "  " shows the clear button but filters as if empty.
        String text = MusicHelper.isBlank(s) ? "" : s.toString().toLowerCase();
        adapter.filter(text);
        ViewUtil.setGone(searchClearButton, TextUtils.isEmpty(s));
        updateEmptyState();
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object themeKey, View view) {
        if ("selectAll".equals(themeKey)) {
            // When the theme colour equals the accent colour, the tint uses the secondary and text
            // colours. Otherwise it uses the extra text colour and the accent, so the two states
            // stay distinguishable.
            ColorStateList imageTint = binder.getThemeColor() == binder.getAccentColor() ? ColorUtil.createColorStateList(binder.getSecondaryColor(), binder.getTextColor()) : ColorUtil.createColorStateList(ThemeColors.textExtraColor(binder.isLightTheme()), binder.getAccentColor());
            ImageViewCompat.setImageTintList((ImageView) view, imageTint);
            return true;
        } else if ("editTextBackground".equals(themeKey)) {
            int c = binder.isLightTheme() ? 0x14000000 : 0x14FFFFFF;
            ViewUtil.setBackground(view, ColorUtil.createRoundDrawable(DensityUtil.dp2px(view.getContext(), 8), c));
            return true;
        } else if ("titleColor".equals(themeKey)) {
            // Only a TextView or an ImageView is styled. Any other view type is left unchanged,
            // but the key is still reported as handled.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(binder.getTextColor());
                ((TextView) view).setHintTextColor(ColorUtils.setAlphaComponent(binder.getTextColor(), 0x80));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(binder.getTextColor()));
            }
            return true;
        } else if ("selectBox".equals(themeKey)) {
            if (view instanceof ImageView) {
                // The check colour is used for the first and third states of the list, and the
                // theme colour for the second.
                int tc = ActivityHelper.getCheckColor(binder.isDark());
                ColorStateList tintList = ColorUtil.createColorStateList(tc, binder.getThemeColor(), tc);
                ImageViewCompat.setImageTintList((ImageView) view, tintList);
            }
            return true;
        } else if ("buttonConfirm".equals(themeKey)) {
            ViewUtil.setBackground(view, ColorUtil.createRoundSelector(binder.getThemeColor(), 0x33FFFFFF, 1000f));
            return true;
        }
        return super.applyTheme(binder, themeKey, view);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing window focus, for example when a dialog or another screen covers this one, hides
        // the soft keyboard.
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(searchEdit, this);
        }
    }
}

/*
 * Lets the user browse, preview, download and apply color themes, and add or delete picture
 * themes. Theme groups from ThemePreferenceFactory are flattened into one list that feeds a
 * horizontal RecyclerView of thumbnails and a ViewPager of large previews. The RecyclerView's
 * position 0 is an extra add tile, and tabs mark where each group starts. A tap on a thumbnail or
 * a swipe of the pager sets currentTheme, the previewed theme, which can differ from the theme
 * ThemeManager has applied until the save button downloads its image if needed and
 * loadAndApplyTheme installs it. A ViewFlipper shows child 1 while downloading, child 2 when the
 * preview is the applied theme, and child 0 otherwise.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.TooltipCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mp3.free.music.player.R;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.ThemeViewPagerContainer;
import com.prisario.music.view.viewpager.BasePagerAdapter;
import com.prisario.music.view.viewpager.ViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.ConnectivityUtil;
import util.DensityUtil;
import util.ColorUtil;
import util.StatusBarUtil;
import util.ToastUtil;
import util.ViewUtil;

import util.ListUtil;
import skin.DialogBinder;
import skin.ThemeManager;

import app.player.view.EdgeSpacingDecoration;

import app.theme.ThemeCategory;
import app.theme.ThemePreferenceFactory;

import pager.ThemePagerAdapter;

import transformer.ThemePageTransformer;

import download.DownloadListener;
import fetch.DownloadHelper;

import app.config.MusicSetLabelHelper;
import app.config.ActionGuard;

import themedownload.ThemeDownloader;

import player.MusicSetHelper;

import image.AlbumArtLoader;

import image.ImageLoader;
import storage.PathUtils;

import data.BackgroundTask;

import app.dialog.AccentColorDialog;

public class ActivityTheme extends BaseActivity {

    private Toolbar toolbar;
    private MaskImageView blurView;
    private ViewFlipper viewFlipper;
    private ProgressBar progressBar;
    private TabLayout tabLayout;
    private View accentColorLayout;
    private View accentColorView1;
    private View accentColorView2;
    private ViewPager viewPager;
    private ThemePagerAdapter pagerAdapter;
    private ThemePageTransformer pageTransformer;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ThemeAdapter themeAdapter;
    /**
     * Raw list of ThemeCategory groups from the last successful load; it stays null until then,
     * which refreshCurrentTheme checks.
     */
    private List themeGroups;

    /**
     * Theme being previewed here, not necessarily the one ThemeManager has applied; the download
     * listener and updateFlipperState both read it.
     */
    private DefaultColorTheme currentTheme;
    /**
     * Every theme of every group in tab order, flattened by populateThemes; a theme's index here
     * is its pager position and its RecyclerView position minus one.
     */
    private List themes;
    /**
     * True while delete buttons show; long-pressing a picture theme enters it, and the save menu
     * item, back, or an empty type 0 group leave it.
     */
    private boolean editMode;

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position, boolean isScrolled) {
            // Acts only when isScrolled is true and the page holds a theme other than the one
            // already previewed. The thumbnail list is one item longer at the front, so page 5
            // scrolls it to item 6, while pages 0 to 2 scroll it to 0 so the add tile stays in
            // view.
            if (isScrolled) {
                DefaultColorTheme theme = pagerAdapter.getTheme(position);
                if (theme == null || theme.equals(currentTheme)) {
                    return;
                }
                currentTheme = theme;
                themeAdapter.setSelectedTheme(currentTheme);
                layoutManager.scrollToPosition(position <= 2 ? 0 : position + 1);
                updateFlipperState(theme);
                applyTheme(theme);
            }
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Keeps the tabs in step with the thumbnails: the first fully visible item minus one
            // for the add tile gives a theme index, and that theme's group picks the tab. When the
            // adapter returns null for that index, the tab is left as it is.
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            DefaultColorTheme anchorTheme = pagerAdapter.getTheme(firstVisible - 1);
            if (anchorTheme != null) {
                int groupIndex = findGroupIndex(themeGroups, anchorTheme);
                TabLayout.Tab tab = tabLayout.getTabAt(groupIndex);
                if (tab != null) {
                    tab.select();
                }
            }
        }
    };

    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadProgress(String url, long current, long total) {
            if (ThemeDownloader.isThemeUrl(url, currentTheme)) {
                // Scales the byte count to the bar's range in float math: with a max of 100, 30 of
                // 120 bytes gives 25.
                progressBar.setProgress((int) (progressBar.getMax() * ((float) current / total)));
            }
        }

        @Override
        public void onDownloadStart(String url) {
            if (ThemeDownloader.isThemeUrl(url, currentTheme)) {
                progressBar.setProgress(0);
            }
        }

        @Override
        public void onDownloadFinished(String url, int resultCode) {
            if (ThemeDownloader.isThemeUrl(url, currentTheme)) {
                // 0 fills the bar and loads the theme. 1 resets the bar and the flipper to child
                // 0. 2 (the server was not reached) also returns the flipper to child 0, as the
                // download is over, and reports through MusicSetLabelHelper.
                if (resultCode == DownloadHelper.RESULT_OK) {
                    progressBar.setProgress(progressBar.getMax());
                    loadAndApplyTheme(currentTheme, null);
                } else if (resultCode == DownloadHelper.RESULT_FAILED) {
                    progressBar.setProgress(0);
                    viewFlipper.setDisplayedChild(0);
                } else if (resultCode == DownloadHelper.RESULT_NO_SERVER) {
                    viewFlipper.setDisplayedChild(0);
                    MusicSetLabelHelper.showDownloadError(ActivityTheme.this);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.theme);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass directly, bypassing this class's onBackPressed, so the
                // navigation button closes the screen even in edit mode.
                ActivityTheme.super.onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.menu_activity_theme);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_save) {
                    setEditMode(false);
                    return true;
                }
                return false;
            }
        });
        // updateMenuVisibility reads items of the menu inflated just above, so it must follow
        // inflateMenu; with editMode false it hides save and shows the app-wall item.
        updateMenuVisibility();
        blurView = findViewById(R.id.blur_view);
        viewFlipper = findViewById(R.id.view_flipper);
        progressBar = findViewById(R.id.progress_bar);
        // The save button downloads the previewed theme's image or, when it is already downloaded,
        // applies it.
        findViewById(R.id.save_button).setOnClickListener(v -> downloadOrApplyTheme());
        accentColorLayout = findViewById(R.id.accent_color_layout);
        accentColorLayout.setOnClickListener(v -> {
            // The accent color dialog opens only while ConnectivityUtil reports a connection;
            // otherwise the tap does nothing.
            if (ConnectivityUtil.isConnected()) {
                new AccentColorDialog().show(getSupportFragmentManager(), null);
            }
        });
        accentColorView1 = findViewById(R.id.accent_color_view1);
        accentColorView2 = findViewById(R.id.accent_color_view2);

        viewPager = rootView.findViewById(R.id.view_pager);
        viewPager.setScrollDirectionRatio(0.5f);
        viewPager.setAdapter(pagerAdapter = new ThemePagerAdapter(this));
        pageTransformer = new ThemePageTransformer(this);

        // 设置预加载
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(true, pageTransformer, 0);
        viewPager.addOnPageChangeListener(pageChangeListener);

        ThemeViewPagerContainer container = rootView.findViewById(R.id.view_pager_container);
        container.setTouchProxyView(viewPager);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(themeAdapter = new ThemeAdapter());
        // Without an item animator, the 'updateState' payload refreshes redraw the check marks
        // without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(this));
        recyclerView.addOnScrollListener(scrollListener);
        // The ActionGuard check runs only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            ActionGuard.check(this, false);
        }
        tabLayout = findViewById(R.id.tab_layout);
        // Views and adapters must already exist here, since populateThemes, reached through the
        // load callback, fills all of them.
        loadThemes();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Reloads the groups, which rebuilds lists, tabs and the preview through populateThemes.
        loadThemes();
    }

    private void loadAndApplyTheme(DefaultColorTheme theme, BackgroundTask.Callback callback) {
        // 在后台加载主题资源，完成后回到主线程应用
        BackgroundTask.execute(() -> {
            boolean loaded = theme.prepare(this);
            runOnUiThread(() -> {
                if (loaded) {
                    currentTheme = theme;
                    // refreshItems is skipped until populateThemes has filled the list.
                    if (ListUtil.isNotEmpty(themes)) {
                        pagerAdapter.refreshItems();
                    }
                    viewFlipper.setDisplayedChild(2);
                    themeAdapter.setSelectedTheme(theme);
                    ThemeManager.getInstance().setTheme(theme);
                } else {
                    ToastUtil.show(this, R.string.failed);
                    viewFlipper.setDisplayedChild(0);
                }
                if (callback != null) {
                    callback.onResult(loaded);
                }
            });
        });
    }

    private void loadThemes() {
        ((ThemePreferenceFactory) ThemeManager.getInstance().getThemeFactory()).loadThemes(this, false, result -> {
            // Only result code 1 counts as success; any other code keeps the previous groups and
            // lists.
            if (result.getCode() == 1) {
                themeGroups = (List) result.getData();
                populateThemes();
            }
        });
    }

    private void populateThemes() {
        // The preview restarts from ThemeManager's applied theme, so a theme previewed before a
        // reload is dropped.
        currentTheme = (DefaultColorTheme) ThemeManager.getInstance().getCurrentTheme();
        List list = new ArrayList();
        for (Iterator iterator = themeGroups.iterator(); iterator.hasNext(); ) {
            ThemeCategory themeGroup = (ThemeCategory) iterator.next();
            List themes = themeGroup.getThemes();
            for (Iterator<DefaultColorTheme> themeIterator = themes.iterator(); themeIterator.hasNext(); ) {
                DefaultColorTheme theme = themeIterator.next();
                // Entries are matched with equals, so the loaded object equal to the applied theme
                // receives the applied theme's color before either adapter sees it.
                if (currentTheme.equals(theme)) {
                    theme.setThemeColor(currentTheme.getThemeColor());
                }
                list.add(theme);
            }
            if (editMode && themeGroup.isEmpty() && themeGroup.getType() == 0) {
                setEditMode(false);
            }
        }
        themes = list;
        themeAdapter.setThemes(list);
        pagerAdapter.setThemes(list);
        themeAdapter.setSelectedTheme(currentTheme);

        applyTheme(currentTheme);
        tabLayout.removeAllTabs();
        int selectGroup = findGroupIndex(themeGroups, currentTheme);
        int itemIndex = 0;
        for (int i = 0; i < themeGroups.size(); i++) {
            ThemeCategory themeGroup = (ThemeCategory) themeGroups.get(i);
            TabLayout.Tab tab = tabLayout.newTab().setText(themeGroup.getTitle(this));
            // Each tab jumps to its group's first thumbnail, one past its flat index because of
            // the add tile, while a group at flat index 0 jumps to 0 so the add tile shows. With
            // group sizes 3 and 4, the tabs go to items 0 and 4. pos is captured per tab, since
            // itemIndex keeps growing.
            int pos = itemIndex > 0 ? itemIndex + 1 : 0;
            tab.view.setOnClickListener(v -> layoutManager.scrollToPositionWithOffset(pos, 0));
            tabLayout.addTab(tab);
            itemIndex += themeGroup.getThemes().size();
            TooltipCompat.setTooltipText(tab.view, null);
            if (selectGroup == i) {
                tabLayout.selectTab(tab);
            }
        }
        int select = findItemPosition(themeGroups, currentTheme);
        // Uses the tabs' offset: a preview at flat index 5 scrolls the list to item 6, while
        // indexes 0 and 1 scroll it to 0.
        layoutManager.scrollToPosition(select >= 2 ? select + 1 : 0);
        updatePageEffects(select);
        updateFlipperState(currentTheme);
    }

    /**
     * Returns the first group whose list contains the theme by equals; null input or no match
     * gives 0, the first tab.
     */
    private int findGroupIndex(List themeGroups, DefaultColorTheme theme) {
        if (themeGroups == null || theme == null) {
            return 0;
        }
        for (int i = 0; i < themeGroups.size(); i++) {
            if (((ThemeCategory) themeGroups.get(i)).getThemes().contains(theme)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Flat index across all groups in order, the same index the pager and the flattened list use.
     * With group sizes 3 and 4 and the theme second in the second group, it returns 3 + 1 = 4.
     * Null input or no match gives 0.
     */
    private int findItemPosition(List themeGroups, DefaultColorTheme theme) {
        if (themeGroups == null || theme == null) {
            return 0;
        }
        int itemIndex = 0;
        for (int i = 0; i < themeGroups.size(); i++) {
            ThemeCategory themeGroup = (ThemeCategory) themeGroups.get(i);
            int pos = themeGroup.getThemes().indexOf(theme);
            if (pos >= 0) {
                return itemIndex + pos;
            }
            itemIndex += themeGroup.getThemes().size();
        }
        return 0;
    }

    private void updatePageEffects(int position) {
        // Jumps without animation, then in a posted task transforms pages within the offscreen
        // limit of the new position and resets the rest. With position 4 and a limit of 2, pages 2
        // to 6 get offsets -2 to 2 and all others are reset.
        viewPager.setCurrentItem(position, false);
        viewPager.post(() -> {
            for (BasePagerAdapter.PageItem pagerInfo : (List<BasePagerAdapter.PageItem>) pagerAdapter.getPageItems()) {
                int offset = pagerInfo.getPosition() - position;
                if (Math.abs(offset) <= viewPager.getOffscreenPageLimit()) {
                    pageTransformer.transformPage(pagerInfo.view, offset);
                } else {
                    pageTransformer.resetPage(pagerInfo.view);
                }
            }
        });
    }

    private void updateFlipperState(DefaultColorTheme theme) {
        int child = 0;
        // Compares the argument with the applied theme but reads the download state of
        // currentTheme, so each caller sets currentTheme to the theme first; populateThemes passes
        // currentTheme itself.
        if (theme.equals(ThemeManager.getInstance().getCurrentTheme())) {
            // 已经是某个正在使用的主题
            child = 2;
        } else {
            int stateType = ThemeDownloader.getState(currentTheme);
            if (stateType == DownloadHelper.STATE_WAITING || stateType == DownloadHelper.STATE_LOADING) {
                // 主题正在下载
                child = 1;
            }
        }
        viewFlipper.setDisplayedChild(child);
    }

    private void setEditMode(boolean editMode) {
        // A full rebind is needed because each holder decides in bindTheme whether its delete
        // button shows; the null check allows calls before the adapter exists.
        this.editMode = editMode;
        updateMenuVisibility();
        if (themeAdapter != null) {
            themeAdapter.notifyDataSetChanged();
        }
    }

    private void updateMenuVisibility() {
        // The save item shows only in edit mode and the app-wall item only outside it; both must
        // exist in the inflated menu, since findItem returns null otherwise.
        if (toolbar.getMenu() != null) {
            toolbar.getMenu().findItem(R.id.menu_save).setVisible(editMode);
            toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(!editMode);
        }
    }

    private void downloadOrApplyTheme() {
        // A null preview does nothing. Any state other than STATE_READY starts a download of the
        // image path and shows the progress child, and the listener applies the theme when the
        // download succeeds.
        if (currentTheme == null) {
            return;
        }
        int type = ThemeDownloader.getState(currentTheme);
        if (type != DownloadHelper.STATE_READY) {
            DownloadHelper.download(currentTheme.getImagePath(), downloadListener);
            viewFlipper.setDisplayedChild(1);
        } else {
            loadAndApplyTheme(currentTheme, null);
        }
    }

    public void refreshCurrentTheme() {
        // Copies the applied theme's color onto the first equal entry in the loaded groups and
        // refreshes the pager once. It does nothing before groups load or when no entry matches,
        // and the thumbnail list is not notified.
        if (themeGroups == null) {
            return;
        }

        DialogBinder current = ThemeManager.getInstance().getCurrentTheme();
        for (Iterator iterator = themeGroups.iterator(); iterator.hasNext(); ) {
            ThemeCategory themeGroup = (ThemeCategory) iterator.next();
            List themes = themeGroup.getThemes();
            for (Iterator themeIterator = themes.iterator(); themeIterator.hasNext(); ) {
                DefaultColorTheme theme = (DefaultColorTheme) themeIterator.next();
                if (current.equals(theme)) {
                    theme.setThemeColor(current.getThemeColor());
                    pagerAdapter.refreshItems();
                    return;
                }
            }
        }
    }

    @Override
    protected View getTranslucentView() {
        return findViewById(R.id.translucent_layout);
    }

    @Override
    protected int getTranslucentColor(DialogBinder binder) {
        // Black at alpha 0x1a, a faint shade; the bottom layout's background also uses it.
        return 0x1a000000;
    }

    @Override
    public void applyTheme(DialogBinder binder) {
        // Paints the previewed theme whenever there is one; binder is used only while currentTheme
        // is null.
        DefaultColorTheme selectTheme = currentTheme == null ? (DefaultColorTheme) binder : currentTheme;
        super.applyTheme(selectTheme);

        // Style 0 content is either a Drawable, set directly, or another reference that
        // AlbumArtLoader loads blurred, with default_pic_v as the fallback.
        Object content = selectTheme.getStyledDrawable(0);
        if (content instanceof Drawable) {
            ImageLoader.setDrawable(blurView, (Drawable) content);
        } else {
            AlbumArtLoader.loadBlur(blurView, content, R.drawable.default_pic_v);
        }
        // Light themes get a faint white mask and others a darker black one over the blurred
        // picture.
        blurView.setMaskColor(selectTheme.isLightTheme() ? 0x1affffff : 0x66000000);
        // The tabs read on the previewed theme's background, as the tagged views do.
        tabLayout.setTabTextColors(selectTheme.getSecondaryColor(), selectTheme.getTextColor());
        tabLayout.setSelectedTabIndicatorColor(selectTheme.getTextColor());

        // The accent swatches use ThemeManager's applied theme, not the preview, so they show the
        // accent in effect: a filled circle and a ring with a 2 dp stroke.
        DialogBinder current = ThemeManager.getInstance().getCurrentTheme();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(current.getThemeColor());
        drawable.setShape(GradientDrawable.OVAL);
        ViewUtil.setBackground(accentColorView1, drawable);

        drawable = new GradientDrawable();
        drawable.setStroke(DensityUtil.dp2px(this, 2), current.getThemeColor());
        drawable.setShape(GradientDrawable.OVAL);
        ViewUtil.setBackground(accentColorView2, drawable);
    }

    @Override
    public boolean applyTheme(DialogBinder binder, Object tag, View view) {
        // Returning true marks a tagged view as styled here; any other tag falls through to
        // BaseActivity.
        if ("applyButton".equals(tag)) {
            int corner = DensityUtil.dp2px(this, 100);
            view.setBackground(ColorUtil.createRoundSelector(binder.getThemeColor(), 0x33ffffff, corner));
            return true;
        } else if ("progressBar".equals(tag)) {
            int corner = DensityUtil.dp2px(this, 100);
            Drawable drawable = ColorUtil.createProgressDrawable(0x33000000, binder.getThemeColor(), corner);
            ((ProgressBar) view).setProgressDrawable(drawable);
            return true;
        } else if ("bottomLayout".equals(tag)) {
            // Built only when the view has no background yet. The radii array holds x, y pairs
            // clockwise from top-left, so the top corners round by 12 dp and the bottom ones stay
            // square.
            if (view.getBackground() == null) {
                float corner = DensityUtil.dp2px(this, 12);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(getTranslucentColor(binder));
                drawable.setCornerRadii(new float[]{corner, corner, corner, corner, 0, 0, 0, 0});
                view.setBackground(drawable);
            }
            return true;
        }
        return super.applyTheme(binder, tag, view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the image pick started from the add tile, and the superclass never
        // sees it. A picture with a resolved path opens ActivityImageEdit with it as pic_path. A
        // null path shows a toast, and a pick with no data does nothing.
        if (requestCode == 1) {
            if (data != null) {
                String path = PathUtils.getPathFromUri(getApplicationContext(), data.getData());
                if (path == null) {
                    ToastUtil.show(getApplicationContext(), R.string.skin_result_null);
                } else {
                    Intent intent = new Intent(this, ActivityImageEdit.class);
                    intent.putExtra("pic_path", path);
                    startActivity(intent);
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first; only a second press closes the screen.
        if (editMode) {
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        ((ThemePreferenceFactory) ThemeManager.getInstance().getThemeFactory()).cancelLoading(this);
        DownloadHelper.release();
        super.onDestroy();
    }

    /**
     * Adapter position 0 is the add tile, bound with a null theme, and position p above 0 shows
     * themes.get(p - 1). Selection changes travel as an 'updateState' payload so only check marks
     * refresh.
     */
    private class ThemeAdapter extends RecyclerView.Adapter {
        private List themes;
        /**
         * Starts from the applied theme so a check mark can show before populateThemes sets the
         * selection.
         */
        private DefaultColorTheme selectedTheme = (DefaultColorTheme) ThemeManager.getInstance().getCurrentTheme();

        public DefaultColorTheme getSelectedTheme() {
            return selectedTheme;
        }

        public void bindItem(ThemeViewHolder holder, int p) {
            holder.bindTheme(p == 0 ? null : (DefaultColorTheme) themes.get(p - 1));
        }

        public void bindItemWithPayloads(ThemeViewHolder holder, int p, List payloads) {
            // Any other payload, or position 0, goes through the base adapter, which calls the
            // two-argument onBindViewHolder and rebinds the item completely.
            if (payloads.contains("updateState") && p >= 1) {
                // 第一个为新建主题用,不更新选择状态
                holder.updateSelectState();
            } else {
                super.onBindViewHolder(holder, p, payloads);
            }
        }

        public void setThemes(List themes) {
            this.themes = themes;
            notifyDataSetChanged();
        }

        public void setSelectedTheme(DefaultColorTheme selectedTheme) {
            // Compared by reference, so an equal but distinct object still triggers a refresh.
            // With 5 themes the count is 6, and items 1 to 5 get the payload.
            if (this.selectedTheme != selectedTheme) {
                this.selectedTheme = selectedTheme;
                int count = getItemCount();
                if (count > 1) {
                    notifyItemRangeChanged(1, count - 1, "updateState");
                }
            }
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ThemeViewHolder(getLayoutInflater().inflate(R.layout.activity_theme_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ThemeViewHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindItemWithPayloads((ThemeViewHolder) holder, position, payloads);
        }

        @Override
        public int getItemCount() {
            // 第一个用于添加
            return ListUtil.size(themes) + 1;
        }
    }

    private class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private DefaultColorTheme theme;
        private ImageView imageView;
        private ImageView selectView;
        private ImageView deleteView;
        private ImageView addView;

        ThemeViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.item_theme_image);
            selectView = itemView.findViewById(R.id.item_theme_select);
            deleteView = itemView.findViewById(R.id.item_theme_delete);
            addView = itemView.findViewById(R.id.item_theme_add);
            itemView.setOnClickListener(this);
            // The item and its delete button share onClick, which tells them apart by the clicked
            // view.
            deleteView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bindTheme(DefaultColorTheme theme) {
            this.theme = theme;
            if (theme == null) {
                // 添加按钮
                selectView.setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageDrawable(null);
                addView.setVisibility(View.VISIBLE);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(0x33ffffff);
                drawable.setCornerRadius(DensityUtil.dp2px(ActivityTheme.this, 4));
                imageView.setBackground(drawable);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setBackground(null);
                // Style 0 content may be a Drawable, an Integer resource id, or anything else for
                // ImageLoader to fetch, with default_pic_v as the fallback.
                Object content = theme.getStyledDrawable(0);
                if (content instanceof Drawable) {
                    ImageLoader.setDrawable(imageView, (Drawable) content);
                } else if (content instanceof Integer) {
                    ImageLoader.setResource(imageView, ((Integer) content));
                } else {
                    ImageLoader.load(imageView, content, R.drawable.default_pic_v);
                }
                deleteView.setVisibility(View.GONE);
                addView.setVisibility(View.GONE);
                // Delete buttons appear only in edit mode, on the user's own pictures (a local
                // file; server pictures are addresses), the same ones whose long press enters it.
                if (editMode && theme instanceof PictureColorTheme) {
                    if (theme.getBackgroundType() == 2) {
                        deleteView.setVisibility(View.VISIBLE);
                    }
                }
                updateSelectState();
            }
        }

        public void updateSelectState() {
            // Called only on theme items: bindTheme skips it for the add tile, and the payload
            // path excludes position 0.
            selectView.setVisibility(theme.equals(themeAdapter.getSelectedTheme()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // In edit mode only the delete button acts: it removes the picture through the factory
            // and reloads every group. Outside edit mode a new theme becomes the preview, and its
            // pager position is the adapter position minus one for the add tile.
            if (theme != null) {
                if (editMode) {
                    if (v == deleteView && theme instanceof PictureColorTheme) {
                        ((ThemePreferenceFactory) ThemeManager.getInstance().getThemeFactory()).removeCustomPicture((PictureColorTheme) theme);
                        loadThemes();
                    }
                } else {
                    if (!theme.equals(currentTheme)) {
                        currentTheme = theme;
                        themeAdapter.setSelectedTheme(theme);
                        updatePageEffects(getAdapterPosition() - 1);
                        updateFlipperState(theme);
                        applyTheme(theme);
                    }
                }
            } else {
                // The add tile shows a hint in edit mode. Otherwise, when connected, it starts an
                // image pick with request code 1, handled in onActivityResult.
                if (editMode) {
                    ToastUtil.show(ActivityTheme.this, R.string.delete_mode_tips, Toast.LENGTH_SHORT);
                } else if (ConnectivityUtil.isConnected()) {
                    MusicSetHelper.pickImage(ActivityTheme.this, 1);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Only picture themes with background type 2 enter edit mode. Returning true consumes
            // every long press, so no click follows it.
            if (theme instanceof PictureColorTheme) {
                if (theme.getBackgroundType() == 2) {
                    // 长按进入删除模式
                    setEditMode(true);
                }
            }
            return true;
        }
    }
}

/*
 * Hosts the main screen's swipeable tab pages. initContentView builds the toolbar, adds a tab
 * strip to the app bar, and feeds a ViewPager2 from MainPagerAdapter, whose fragments and titles
 * come from MainTabHelper for the loaded tab list. TabLayoutMediator links the strip and the
 * pager, and this fragment listens for tab selection. On selection it saves the chosen tab id, may
 * show a one-time guide, and switches titles between a selected style (20sp bold, text colour) and
 * an unselected style (16sp normal, secondary colour). Theme changes re-apply those styles in a
 * posted pass, and the toolbar menu opens popups that depend on the current page's fragment.
 */
package app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import audio.mp3.free.music.player.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.music.activity.ActivityImageEdit;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.LocationListener;
import com.prisario.music.view.index.RecyclerLocationView;

import app.config.ActionGuard;
import app.config.MusicPreferences;
import app.config.MusicSetUtil;
import app.player.view.MainTabHelper;
import app.popup.MusicSetMenuPopup;
import popup.PlaylistMenuPopup;
import skin.DialogBinder;
import skin.ThemeManager;

import app.base.BaseFragment;
import app.base.BaseMainFragment;

import java.util.List;

import util.DebugConfig;
import util.DensityUtil;
import util.ListUtil;
import util.ScreenUtil;
import util.ViewUtil;

import app.adapter.BaseFragmentStateAdapter;

public class MainTabsFragment extends BaseMainFragment implements TabLayout.OnTabSelectedListener, Toolbar.OnMenuItemClickListener {
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    private MainPagerAdapter pagerAdapter;
    /**
     * Tab descriptors from MainTabHelper.loadTabList, shared by the adapter, the menu handler and
     * onTabSelected, which all map a pager position to a tab id through them.
     */
    private List tabTypes;
    /**
     * Set by requestReselect and consumed once in onResume, which then re-runs onTabSelected for
     * the current page.
     */
    private boolean needReselect = false;

    public static MainTabsFragment newInstance() {
        return new MainTabsFragment();
    }

    /**
     * After the base handling, switches the strip between auto and scrollable mode, then reselects
     * the current tab once layout finishes so the strip re-positions on it under the new mode.
     */
    @Override
    protected void applyTabMode(boolean autoTabMode) {
        super.applyTabMode(autoTabMode);
        // The tab strip is not adjusted under ActivityImageEdit, nor before initContentView has
        // created tabLayout.
        if (activity instanceof ActivityImageEdit || tabLayout == null) {
            return;
        }
        if (autoTabMode) {
            tabLayout.setTabMode(TabLayout.MODE_AUTO);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        TabLayout.Tab tab = tabLayout.getTabAt(viewPager.getCurrentItem());
        if (tab != null) {
            ViewUtil.runAfterLayout(tabLayout, tab::select);
        }
    }

    /**
     * With a pager present, the request is posted to run on a later main-thread pass and then goes
     * to the fragment of the current page; before the pager exists, the base class handles it.
     */
    @Override
    public void dispatchLocation(LocationListener callback, RecyclerLocationView recyclerLocationView) {
        if (viewPager != null) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    BaseFragment fragment = getCurrentFragment();
                    if (fragment != null) {
                        fragment.dispatchLocation(null, recyclerLocationView);
                    }
                }
            });
        } else {
            super.dispatchLocation(callback, recyclerLocationView);
        }
    }

    /**
     * Gives every tab a minimum width of screen width / 4.5 and 4dp of start and end padding on
     * its title, so about four and a half tabs fit across; on a 1080px-wide screen the minimum is
     * 240px. The first child of the TabLayout is taken as the container holding one ViewGroup per
     * tab, and each TextView inside gets the same minimum width and centred text.
     */
    private void adjustTabWidth(TabLayout tabLayout) {
        int minWidth = (int) (ScreenUtil.getScreenWidth(activity) / 4.5f);
        int padding = DensityUtil.dp2px(activity, 4);
        ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0, size = viewGroup.getChildCount(); i < size; i++) {
            ViewGroup group = (ViewGroup) viewGroup.getChildAt(i);
            group.setMinimumWidth(minWidth);
            for (int j = 0, group_child_size = group.getChildCount(); j < group_child_size; j++) {
                View child = group.getChildAt(j);
                if (child instanceof TextView) {
                    TextView textView = ((TextView) child);
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    textView.setMinWidth(minWidth);
                    textView.setPaddingRelative(padding, 0, padding, 0);
                }
            }
        }
    }


    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_main;
    }

    /**
     * Order matters: the adapter is set before the mediator attaches, because TabLayoutMediator
     * needs a pager adapter; the selection listener is added once tabs exist; and the start page
     * is chosen last.
     */
    @Override
    protected void initContentView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // The navigation icon opens MainActivity's drawer, so the cast requires that host.
        initToolbar((BaseActivity) activity, "", R.drawable.vector_menu, v -> ((MainActivity) activity).openDrawer());
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height for the tab row added under the
        // toolbar.
        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(-1, -2);
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
        getAppBarLayout().addView(inflater.inflate(R.layout.fragment_main_tab, null), layoutParams);
        getToolbar().inflateMenu(R.menu.menu_fragment_music);
        getToolbar().setOnMenuItemClickListener(this);
        tabLayout = view.findViewById(R.id.tab_layout);
        tabLayout.setSelectedTabIndicator(R.drawable.tab_indicator_drawable);
        tabLayout.setSelectedTabIndicatorHeight(DensityUtil.dp2px(activity, 3));
        viewPager = view.findViewById(R.id.pager);
        tabTypes = MainTabHelper.loadTabList();
        pagerAdapter = new MainPagerAdapter((BaseActivity) activity, this, tabTypes);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.attachMediator(tabLayout, viewPager);
        tabLayout.addOnTabSelectedListener(this);
        // MainTabHelper picks the starting position from tabTypes; false jumps there without the
        // smooth-scroll animation.
        viewPager.setCurrentItem(MainTabHelper.getCurrentTabIndex(tabTypes), false);
        // Posted so the tab views exist and are laid out before their widths change. onTabSelected
        // is then called by hand so the starting tab gets the selected title style and its tab id
        // is saved, since the mediator creates every tab unselected.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                adjustTabWidth(tabLayout);
                onTabSelected(tabLayout.getTabAt(viewPager.getCurrentItem()));
            }
        });
    }

    /**
     * Adapter over lists built once at construction from the same tabs list; the code relies on
     * index i naming the same tab in both titles and fragments.
     */
    private static final class MainPagerAdapter extends BaseFragmentStateAdapter {
        private List titles;
        private List fragments;

        public MainPagerAdapter(BaseActivity activity, Fragment fragment, List tabs) {
            super(fragment);
            titles = MainTabHelper.getVisibleTabNames(activity, tabs);
            fragments = MainTabHelper.getVisibleTabs(activity, tabs);
        }

        public void attachMediator(TabLayout tabLayout, ViewPager2 viewPager) {
            // Every tab starts in the unselected style, the theme's secondary colour at 16sp
            // normal, matching onTabUnselected.
            new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
                tab.setCustomView(R.layout.library_tab_custom_layout);
                TextView textView = tab.getCustomView().findViewById(R.id.tv_title);
                textView.setText(getTitle(position));
                textView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getSecondaryColor());
                textView.setTextSize(16);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }).attach();
        }

        public String getTitle(int position) {
            return (String) titles.get(position);
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the instance already held in the list rather than building a new fragment
            // per call.
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return ListUtil.size(fragments);
        }
    }


    @Override
    public boolean applyTheme(DialogBinder theme, Object tag, View view) {
        // This tag is fully handled here: the theme's text colours and indicator. It
        // returns true even when the view is not a TabLayout, so the base theming never sees this
        // tag.
        if ("tabLayout".equals(tag)) {
            if (view instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) view;
                tabLayout.setTabTextColors(theme.getSecondaryColor(), theme.getTextColor());
                tabLayout.setSelectedTabIndicatorColor(theme.getTextColor());
            }
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void applyTheme(DialogBinder theme) {
        super.applyTheme(theme);
        // Posted to run after the base theme pass, it restores the selected title style (the
        // theme's text colour, 20sp, bold) on the current tab. tabLayout must already exist, so
        // this must come after initContentView.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // The other tabs' titles take this theme's colour too (a previewed theme need not
                // be the one in use).
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    setUnselectedStyle(tabLayout.getTabAt(i), theme);
                }
                TabLayout.Tab tab = tabLayout.getTabAt(viewPager.getCurrentItem());
                if (tab != null) {
                    View view = tab.getCustomView();
                    if (view != null) {
                        TextView textView = view.findViewById(R.id.tv_title);
                        textView.setTextColor(theme.getTextColor());
                        textView.setSelected(true);
                        textView.setTextSize(20);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        textView.postInvalidate();
                    }
                }
            }
        });
    }

    /**
     * Finds the page in the child fragment manager by a tag made from the pager id and the current
     * position. A missing fragment gives null, and any exception, including a failed cast, prints
     * its stack trace and also gives null.
     */
    public BaseFragment getCurrentFragment() {
        try {
            return (BaseFragment) getChildFragmentManager().findFragmentByTag(pagerAdapter.makeTag(viewPager.getId(), viewPager.getCurrentItem()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only marks the flag; the restyling and the tab-id save happen at the next onResume.
     */
    public void requestReselect() {
        needReselect = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Called from here and from onResume, so the check runs whenever the fragment becomes both
        // shown and resumed.
        updateMainVisibility();
    }


    /**
     * Every item is consumed, including ids not handled below. For the more item, the popup anchor
     * is the view with the item's id under rootView; if that view is not found, nothing opens.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_more:
                View view = rootView.findViewById(item.getItemId());
                if (view == null) {
                    return true;
                }
                // Tab id 0 opens the playlist popup with the sets of the current PlaylistFragment,
                // and id 1 opens the set popup for MusicSetUtil.createSongsSet. Any other id asks
                // an AlbumFragment page for its sort menu; a page of another type gets nothing.
                int id = MainTabHelper.getTabIdAt(tabTypes, viewPager.getCurrentItem());
                if (id == 0) {
                    BaseFragment fragment = getCurrentFragment();
                    if (fragment instanceof PlaylistFragment) {
                        List list = ((PlaylistFragment) fragment).getPlaylistSets();
                        new PlaylistMenuPopup((BaseActivity) activity, list).show(view);
                    }
                } else if (id == 1) {
                    MusicSet musicSet = MusicSetUtil.createSongsSet(activity);
                    new MusicSetMenuPopup((BaseActivity) activity, musicSet).show(view);
                } else {
                    BaseFragment fragment = getCurrentFragment();
                    if (fragment instanceof AlbumFragment) {
                        ((AlbumFragment) fragment).showSortMenu(view);
                    }
                }
                break;
            case R.id.menu_search:
                ActivitySearch.start(activity);
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMainVisibility();
        // Cleared before posting so a second onResume cannot queue a second reselect; posting lets
        // pending pager work run first.
        if (needReselect) {
            needReselect = false;
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    onTabSelected(tabLayout.getTabAt(viewPager.getCurrentItem()));
                }
            });
        }
    }

    /**
     * Runs ActionGuard.check only when hosted by MainActivity, not hidden and resumed; otherwise
     * it returns without checking.
     */
    private void updateMainVisibility() {
        if (!(activity instanceof MainActivity) || isHidden() || !isResumed()) {
            return;
        }
        ActionGuard.check(activity, false);
    }



    /**
     * Tapping the tab that is already selected does nothing.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }


    /**
     * Reached from TabLayout and also called directly from initContentView and onResume.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (DebugConfig.DEBUG) {
            Log.e("FragmentMain", "onTabSelected:" + tab.getPosition());
        }
        ((BaseActivity) activity).closeOpenMenus();
        ((BaseActivity) activity).updateFloatButton();
        // The tab id, not the position, is stored in preferences, and it is written only when it
        // differs from the stored one.
        int id = MainTabHelper.getTabIdAt(tabTypes, tab.getPosition());
        // The guide is gated by isGide(1), and that flag is cleared before GuideFragment 2 is
        // shown, so the guide appears only once for each time the flag is set.
        if (tabTypes != null && id == 0 && MusicPreferences.getInstance().isGide(1)) {
            MusicPreferences.getInstance().setGide(1, false);
            ((MainActivity) activity).showFragment(GuideFragment.newInstance(2));
        }
        if (MusicPreferences.getInstance().getTabId() != id) {
            MusicPreferences.getInstance().setTabId(id);
        }
        // The mirror of setUnselectedStyle with the current theme's text colour; postInvalidate
        // queues a redraw of the title.
        View view = tab.getCustomView();
        if (view != null) {
            TextView textView = view.findViewById(R.id.tv_title);
            textView.setTextColor(ThemeManager.getInstance().getCurrentTheme().getTextColor());
            textView.setSelected(true);
            textView.setTextSize(20);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.postInvalidate();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Uses the theme currently in use, while applyTheme(DialogBinder) styles tabs with the
        // theme it is passed.
        setUnselectedStyle(tab, ThemeManager.getInstance().getCurrentTheme());
    }

    /** Reverts to the same unselected style the mediator applies when a tab is created, in {@code theme}. */
    private static void setUnselectedStyle(TabLayout.Tab tab, DialogBinder theme) {
        View view = tab.getCustomView();
        if (view != null) {
            TextView textView = view.findViewById(R.id.tv_title);
            textView.setTextColor(theme.getSecondaryColor());
            textView.setSelected(false);
            textView.setTextSize(16);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.postInvalidate();
        }
    }

}

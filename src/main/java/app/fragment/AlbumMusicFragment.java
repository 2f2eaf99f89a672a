/*
 * Shows the songs of one music set, passed as a fragment argument, below a toolbar that becomes a
 * tall collapsing header with masked artwork for the set kinds tested in setupToolbar or any id of
 * 1 or more, and a plain themed toolbar otherwise. initView reads the set and wires the toolbar
 * and app bar, then setupToolbar configures the header, starts loading and installs a child
 * MusicListFragment. Each load refreshes the shared musicSet through MusicManager, and
 * onDataLoaded then updates the title, artwork, visibility and header expansion. Set-change events
 * and menu actions work on that same musicSet instance.
 */
package app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import audio.mp3.free.music.player.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.theme.DefaultColorTheme;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.LocationListener;
import com.prisario.music.view.index.RecyclerLocationView;

import dialog.CacheManager;
import event.MusicSetEvent;
import app.base.BaseFragment;
import image.AlbumArtLoader;
import data.MusicManager;
import app.player.view.MaskOffsetListener;
import app.popup.MusicSetMenuPopup;
import app.config.MusicSetUtil;
import app.config.ToolbarUtils;
import app.theme.ThemeViewUpdater;
import skin.ThemeManager;
import util.ScreenUtil;
import util.ViewUtil;

public class AlbumMusicFragment extends BaseFragment implements Toolbar.OnMenuItemClickListener {

    private CustomFloatingActionButton floatButton;
    private MenuItem addMenuItem;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private MaskImageView albumImage;
    private MusicSet musicSet;
    private boolean showAppWall;
    private boolean expanded;

    /**
     * The argument keys "set" and "showAppWall" must match those read in getMusicSet; renaming one
     * side silently loses the value.
     */
    public static AlbumMusicFragment newInstance(MusicSet musicSet, boolean showAppWall) {
        AlbumMusicFragment fragment = new AlbumMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("set", musicSet);
        bundle.putBoolean("showAppWall", showAppWall);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    /**
     * Also assigns showAppWall as a side effect, so it must run before setupToolbar reads that
     * flag; with no arguments or no parcelled set it falls back to MusicSetUtil.createSongsSet.
     */
    private MusicSet getMusicSet() {
        MusicSet musicSet = null;
        Bundle arg = getArguments();
        if (arg != null) {
            musicSet = arg.getParcelable("set");
            showAppWall = arg.getBoolean("showAppWall");
        }
        if (musicSet == null) {
            musicSet = MusicSetUtil.createSongsSet(context);
        }
        return musicSet;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // musicSet must be assigned first, since setupToolbar and the load callbacks all
        // dereference it.
        musicSet = getMusicSet();

        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        ToolbarUtils.applyTitleStyle(toolbar);

        DefaultColorTheme theme = (DefaultColorTheme) ThemeManager.getInstance().getCurrentTheme();

        coordinatorLayout = rootView.findViewById(R.id.coordinator_layout);
        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        // With transparent scrims and background, no colour is painted over the artwork as the
        // header collapses.
        collapsingToolbar.setContentScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setBackgroundColor(Color.TRANSPARENT);

        albumImage = rootView.findViewById(R.id.musicset_album);
        appBarLayout = this.rootView.findViewById(R.id.appbar_layout);
        // Passes app-bar offset changes to the album image as the header scrolls.
        appBarLayout.addOnOffsetChangedListener(new MaskOffsetListener(albumImage));

        setupToolbar();
    }

    private void setupToolbar() {
        toolbar.inflateMenu(R.menu.menu_fragment_music);
        addMenuItem = toolbar.getMenu().findItem(R.id.menu_add);
        toolbar.setTitle(MusicSetUtil.getSetDisplayName(musicSet));

        // These sets get a tall collapsing header with artwork; the others keep a plain themed toolbar
        if (musicSet.getId() == MusicSet.ALBUM || musicSet.getId() == MusicSet.ARTIST || musicSet.getId() == MusicSet.GENRE || musicSet.getId() == MusicSet.MOST_PLAYED || musicSet.getId() == MusicSet.RECENT_ADD || musicSet.getId() == MusicSet.RECENT_PLAY || musicSet.getId() >= 1) {
            floatButton = rootView.findViewById(R.id.main_float_button);
            floatButton.hide();
            // Tagged, it takes the theme colour now and again on each theme change.
            ThemeManager.getInstance().applyTag(floatButton, ThemeViewUpdater.INSTANCE, "TAG_FLOATING_BUTTON");
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
            // The expanded header takes 60% of the screen height, e.g. a 2000 px tall screen gives
            // a 1200 px header.
            layoutParams.height = (int) (ScreenUtil.getScreenHeight(context) * 0.6f);
            collapsingToolbar.setLayoutParams(layoutParams);
            // ARGB black at alpha 0x33 (about 20%) darkens the artwork under the white title.
            albumImage.setMaskColor(0x33000000);
            AlbumArtLoader.load(albumImage, musicSet, R.drawable.album_title_bg);
            toolbar.setTag("ignore");
            // Over the masked artwork the title and icons are white, whatever the theme.
            ToolbarUtils.tint(toolbar, Color.WHITE);
            collapsingToolbar.setExpandedTitleColor(Color.WHITE);
            collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        } else {
            // A disabled title marks the plain-toolbar mode; onDataLoaded checks isTitleEnabled to
            // skip artwork reloads here.
            collapsingToolbar.setTitleEnabled(false);
            // No list binds the page's own button: it stays hidden.
            rootView.findViewById(R.id.main_float_button).setVisibility(View.GONE);
            ThemeManager.getInstance().applyTag(toolbar, null, "toolbar");
        }

        // The inflated menu may lack this item, hence the null check.
        MenuItem appWall = toolbar.getMenu().findItem(R.id.menu_appwall);
        if (appWall != null) {
            appWall.setVisible(showAppWall);
        }

        // Loading starts before the child list is attached; results arrive later in onDataLoaded.
        refresh();

        // Only when attached to a host is the list installed; replace under the class-name tag
        // keeps a single list in the container, and the cast assumes the hosting activity is a
        // BaseActivity.
        if (getHost() != null) {
            getChildFragmentManager().beginTransaction().replace(
                    R.id.main_child_fragment_container, MusicListFragment.newInstance(musicSet),
                    MusicListFragment.class.getName()).commit();
            ((BaseActivity) context).updateFloatButton();
        }
    }

    @Override
    protected Object loadData(Object arg) {
        // Re-reads the set's counts and artwork from the library and passes the same instance on
        // as the loaded data.
        MusicManager.getInstance().refreshSet(musicSet);
        return musicSet;
    }

    @Override
    protected void onDataLoaded(Object arg, Object data) {
        // Reloads artwork only in header mode and skips it once the activity is destroyed, when
        // loading into the view would be pointless.
        if (collapsingToolbar.isTitleEnabled() && !((BaseActivity) context).isDestroyed()) {
            AlbumArtLoader.load(albumImage, musicSet, R.drawable.album_title_bg);
        }
        toolbar.setTitle(MusicSetUtil.getSetDisplayName(musicSet));
        collapsingToolbar.setTitle(toolbar.getTitle());
        // An empty set hides the whole coordinator layout.
        ViewUtil.setVisible(coordinatorLayout, musicSet.getMusicCount() > 0);

        // For an empty set the header collapses without animation and expanded is reset, so if
        // songs appear on a later load the header expands once more; while non-empty, later
        // reloads leave a header the user collapsed as it is. Both calls are posted so they run
        // after the current layout pass.
        if (musicSet.getMusicCount() == 0) {
            addMenuItem.setVisible(false);
            expanded = false;
            coordinatorLayout.post(() -> appBarLayout.setExpanded(false, false));
        } else {
            // The add action is shown only for sets with id 1 or more; other sets leave it as
            // inflated.
            if (musicSet.getId() >= 1) {
                addMenuItem.setVisible(true);
            }

            if (!expanded) {
                expanded = true;
                coordinatorLayout.post(() -> appBarLayout.setExpanded(true, false));
            }
        }

    }

    @Override
    public void dispatchLocation(LocationListener listener, RecyclerLocationView locationView) {
        // In header mode the float button replaces whatever listener the caller passed.
        if (floatButton != null) {
            listener = floatButton;
        }
        if (rootView != null) {
            final LocationListener l = listener;
            // Posted because the child list is added by an asynchronous commit and may not exist
            // yet; the host check stops work after detaching.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (getHost() != null) {
                        BaseFragment fragment = (BaseFragment) findChildFragment(R.id.main_child_fragment_container);
                        if (fragment != null) {
                            // Folder sets get no location listener.
                            fragment.dispatchLocation(musicSet.getId() == MusicSet.FOLDER ? null : l, locationView);
                        }
                    }
                }
            });
        } else {
            // Without a root view the base class handles the call with no listener.
            super.dispatchLocation(null, locationView);
        }
    }

    @Override
    public void onEvent(Object arg) {
        super.onEvent(arg);
        if (arg instanceof MusicSetEvent) {
            MusicSetEvent event = (MusicSetEvent) arg;
            MusicSet before = event.getOldSet();
            MusicSet after = event.getNewSet();
            // The update applies if either the old or the new set matches this one. The new set's
            // fields (name, counts, artwork) are copied in.
            if (before.equals(musicSet) || after.equals(musicSet)) {
                // Copying into the existing instance keeps every holder of musicSet in this
                // fragment pointing at current data.
                musicSet.copyFrom(after);
                toolbar.setTitle(MusicSetUtil.getSetDisplayName(musicSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        }
    }

    @Override
    public void onDestroyView() {
        CacheManager.clear();
        super.onDestroyView();
    }

    @Override
    public void refresh() {
        // Restarts the load cycle, which runs loadData and then onDataLoaded.
        startLoading();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_more:
                // The popup needs the item's on-screen view as its anchor; when no such view is
                // found in the toolbar, nothing is shown.
                View view = toolbar.findViewById(item.getItemId());
                if (view == null) {
                    break;
                }
                MusicSetMenuPopup popup = new MusicSetMenuPopup((BaseActivity) context, musicSet);
                popup.show(view);
                break;
            case R.id.menu_search:
                ActivitySearch.start(context);
                break;
            case R.id.menu_add:
                ActivityMusicSelect.start(context, musicSet);
                break;
        }
        // Every item reports the click as handled, including unmatched ids.
        return true;
    }
}

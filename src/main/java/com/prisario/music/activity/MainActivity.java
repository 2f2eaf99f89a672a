package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.theme.PictureColorTheme;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.model.scan.MusicScanner;

import app.base.BaseFragment;
import app.config.MusicPreferences;
import app.config.ShortcutUtil;
import app.dialog.SkinDialog;
import app.fragment.BottomControlFragment;
import app.fragment.MainTabsFragment;
import app.fragment.SidebarFragment;
import app.theme.ThemeApplyTask;
import app.theme.ThemePreferenceFactory;
import audio.mp3.free.music.player.R;
import data.BackgroundTask;
import desklyric.DeskLyricManager;
import skin.DialogBinder;
import skin.ThemeManager;

/**
 * The app's start screen (MAIN/LAUNCHER): the library tabs ({@link MainTabsFragment}) as its main
 * page, the mini player bar ({@link BottomControlFragment}) below them and the side menu
 * ({@link SidebarFragment}) in a drawer that opens from the start edge. Pages opened from the
 * tabs are shown over them in the same container and leave with the back key; guides are laid
 * over the whole content through {@link #showFragment(BaseFragment)}.
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;

    /** Closes the open drawer on back; enabled only while the drawer is open. */
    private OnBackPressedCallback closeDrawerOnBack;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        drawerLayout = rootView.findViewById(R.id.main_drawer_layout);
        if (closeDrawerOnBack == null) {
            closeDrawerOnBack = new OnBackPressedCallback(false) {
                @Override
                public void handleOnBackPressed() {
                    closeDrawer();
                }
            };
            getOnBackPressedDispatcher().addCallback(this, closeDrawerOnBack);
        }
        closeDrawerOnBack.setEnabled(drawerLayout.isDrawerOpen(GravityCompat.START));
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                closeDrawerOnBack.setEnabled(true);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                closeDrawerOnBack.setEnabled(false);
            }
        });
        // After a re-creation the fragment manager brings the fragments back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, MainTabsFragment.newInstance(), MainTabsFragment.class.getSimpleName())
                    .replace(R.id.main_drawer_container, new SidebarFragment(), SidebarFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, BottomControlFragment.newInstance(), BottomControlFragment.class.getSimpleName())
                    .commit();
            // Each start brings the library up to date with the device's media store; the lists
            // reload when the scan posts its change.
            MusicScanner.getInstance().start(MusicPreferences.getInstance().getScanFolders(), null);
            DeskLyricManager.getInstance().restore();
            ShortcutUtil.addShortcuts(this);
            // The quick theme picker greets the first start only.
            if (MusicPreferences.getInstance().isThemeSelectDialogEnable()) {
                new SkinDialog().show(getSupportFragmentManager(), null);
                MusicPreferences.getInstance().setThemeSelectDialogEnable(false);
            }
            // Another app may have handed over an audio file to play.
            ShortcutUtil.handleInputIntent(this, getIntent());
        }
        // A stored picture theme is read without its picture: it is applied again once the
        // picture is loaded on a background task, unless a theme of another kind was chosen
        // meanwhile.
        DialogBinder nowTheme = ThemeManager.getInstance().getCurrentTheme();
        if (nowTheme instanceof PictureColorTheme) {
            BackgroundTask.execute(new ThemeApplyTask((ThemePreferenceFactory) ThemeManager.getInstance().getThemeFactory(), nowTheme));
        }
        // The list locator follows the page shown: pages opened over the tabs come and go on the
        // back stack (the tabs tell it when the tab changes).
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateFloatButton);
        updateFloatButton();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShortcutUtil.handleInputIntent(this, intent);
    }

    /**
     * The layout has no spacer for the status bar, so the content starts below it instead of
     * being drawn under it.
     */
    @Override
    protected boolean isStatusBarTranslucent(DialogBinder theme) {
        return false;
    }

    /**
     * Binds the list locator to the list of the page now shown (a page opened over the tabs, or
     * the tabs, which pass it on to the current tab); this screen has no floating button.
     */
    @Override
    public void updateFloatButton() {
        final RecyclerLocationView locationView = findViewById(R.id.recyclerview_location);
        // Posted, so a page added by a transaction just committed is found.
        locationView.post(() -> {
            Fragment page = getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
            if (page instanceof BaseFragment) {
                ((BaseFragment) page).dispatchLocation(null, locationView);
            } else {
                locationView.setAllowShown(false);
            }
        });
    }

    /** The drawer of the side menu (the sidebar listens to it). */
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    /** Opens the side menu. */
    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /** Closes the side menu. */
    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Makes {@code fragment} the main page in place of the current one (e.g. fresh tabs after the
     * tab list changed), with the page animation when {@code animate} is true. Pages opened over
     * the old main page are dropped with it.
     */
    public void setMainFragment(BaseFragment fragment, boolean animate) {
        FragmentManager manager = getSupportFragmentManager();
        // Popping is not allowed once the state is saved (the screen is in the background).
        if (!manager.isStateSaved()) {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        showFragment(fragment, false, animate);
    }

    /**
     * Lays {@code fragment} (a guide) over the whole content, the tabs and the player bar
     * included; it leaves with the back key, which is also how it closes itself.
     */
    public void showFragment(BaseFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.main_overlay_container, fragment, fragment.getClass().getSimpleName());
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }
}

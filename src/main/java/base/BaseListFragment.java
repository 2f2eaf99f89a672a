package base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import app.base.BaseFragment;
import audio.mp3.free.music.player.R;

/**
 * A fragment shown in a frame of its own: an app bar with a toolbar (shown once
 * {@link #initToolbar} sets it up; a page without one leaves the list's scrolling to the screen
 * around it) over the subclass's content
 * ({@link #getContentLayoutId()}, set up in {@link #initContentView}), with a loading spinner
 * over the content.
 */
public abstract class BaseListFragment extends BaseFragment {

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private View loadingView;

    /** The layout placed under the app bar. */
    protected abstract int getContentLayoutId();

    /**
     * Sets up the content; {@code rootView} is the whole frame, so the app bar's views are found
     * through it too.
     */
    protected abstract void initContentView(View rootView, LayoutInflater inflater, Bundle savedInstanceState);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_base_list;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        appBarLayout = rootView.findViewById(R.id.base_list_app_bar);
        toolbar = rootView.findViewById(R.id.base_list_toolbar);
        loadingView = rootView.findViewById(R.id.base_list_loading);
        ViewGroup content = rootView.findViewById(R.id.base_list_content);
        inflater.inflate(getContentLayoutId(), content, true);
        initContentView(rootView, inflater, savedInstanceState);
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /** The spinner over the content; it starts hidden. */
    public View getLoadingView() {
        return loadingView;
    }

    /**
     * Sets the toolbar's title (null keeps it as it is) and its navigation button: the icon
     * {@code navigationIcon} (0 for none), drawn with {@code activity}'s theme, and what a tap on
     * it does.
     */
    public void initToolbar(Activity activity, String title, int navigationIcon, View.OnClickListener onNavigationClick) {
        appBarLayout.setVisibility(View.VISIBLE);
        if (title != null) {
            toolbar.setTitle(title);
        }
        if (navigationIcon != 0) {
            toolbar.setNavigationIcon(AppCompatResources.getDrawable(activity, navigationIcon));
        }
        toolbar.setNavigationOnClickListener(onNavigationClick);
    }
}

package app.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import base.BaseListFragment;

/**
 * Base of the main screen's tab page: a {@link BaseListFragment} whose tab strip follows the
 * screen's orientation through {@link #applyTabMode(boolean)}.
 */
public abstract class BaseMainFragment extends BaseListFragment {

    @Override
    protected void initView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        super.initView(rootView, inflater, savedInstanceState);
        applyTabMode(isLandscape);
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        applyTabMode(landscape);
    }

    /**
     * Lays the tabs out for the screen's width: {@code autoTabMode} (landscape, where there is
     * room) lets them share the width, otherwise they scroll. The base has nothing to adjust.
     */
    protected void applyTabMode(boolean autoTabMode) {
    }
}

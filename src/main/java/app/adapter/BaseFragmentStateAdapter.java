package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * Base of the app's ViewPager2 page adapters: the pages are fragments held by the given fragment,
 * and {@link #makeTag} finds a page's fragment again in that fragment's child manager.
 */
public abstract class BaseFragmentStateAdapter extends FragmentStateAdapter {

    protected BaseFragmentStateAdapter(Fragment fragment) {
        super(fragment);
    }

    /**
     * The tag under which the page at {@code position} is added to the child fragment manager.
     * ViewPager2 tags a page by its item id alone ("f" + id), so {@code viewId}, the pager's id,
     * does not enter into it.
     */
    public String makeTag(int viewId, int position) {
        return "f" + getItemId(position);
    }
}

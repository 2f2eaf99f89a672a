package transformer;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import util.DensityUtil;

/**
 * Shrinks and dims the theme previews beside the middle one and pulls them towards it, so the
 * pager shows the neighbours as smaller cards at its edges.
 */
public class ThemePageTransformer implements ViewPager.PageTransformer {

    /** Size of a page one step away from the middle. */
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    /** How far a neighbour is pulled in towards the middle page. */
    private final int pull;

    public ThemePageTransformer(Activity activity) {
        this.pull = DensityUtil.dp2px(activity, 16);
    }

    /**
     * @param position the page's place relative to the middle page: 0 in the middle, -1 one page
     *                 to the left, 1 one to the right; beyond one page the look stays the same
     */
    @Override
    public void transformPage(@NonNull View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
        page.setTranslationX(-Math.signum(position) * pull * distance);
    }

    /** Gives a page its plain look back (pages far from the middle are not transformed). */
    public void resetPage(View page) {
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setAlpha(1f);
        page.setTranslationX(0f);
    }
}

package q7;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Page effect of the play screen's song pager: pages beside the current one are drawn smaller and
 * fainter, growing to full size as they scroll into the middle.
 */
public class PlayPageTransformer implements ViewPager.PageTransformer {
    private final float minScale;
    private final float minAlpha;

    /**
     * @param minScale scale of a page one whole page away from the middle
     * @param minAlpha alpha of a page one whole page away from the middle
     */
    public PlayPageTransformer(float minScale, float minAlpha) {
        this.minScale = minScale;
        this.minAlpha = minAlpha;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - minScale) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - minAlpha) * distance);
    }

    /**
     * Draws a page as the middle one. The pager applies the effect only while scrolling, so a page
     * shown by a jump (setCurrentItem without scrolling) or rebound is reset here.
     */
    public void resetView(View page) {
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setAlpha(1f);
    }
}

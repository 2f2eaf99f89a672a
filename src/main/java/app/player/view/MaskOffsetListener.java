package app.player.view;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.view.MaskImageView;

/**
 * Deepens the veil of a collapsing header's artwork as the app bar scrolls up, so the title over
 * it stays readable.
 */
public class MaskOffsetListener implements AppBarLayout.OnOffsetChangedListener {

    private final MaskImageView imageView;

    public MaskOffsetListener(MaskImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        // The offset runs from 0 (expanded) to -range (collapsed).
        imageView.setMaskFraction(range == 0 ? 0f : -verticalOffset / (float) range);
    }
}

package app.config;

import q7.PlayPageTransformer;

/** Makes the page effects of the app's pagers. */
public final class PageTransformerHelper {

    private PageTransformerHelper() {
    }

    /** The song pager effect of the play screen: side pages at 85 % size and half alpha. */
    public static PlayPageTransformer createPlayTransformer() {
        return new PlayPageTransformer(0.85f, 0.5f);
    }
}

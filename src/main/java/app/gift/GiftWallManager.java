package app.gift;

import android.content.Context;

/**
 * Stand-in for the app wall ("gift" entry of the side menu), which showed other apps as ads.
 * Like the other ad stand-ins it shows nothing: opening it is a no-op that lets the caller run on.
 */
public final class GiftWallManager {

    private static final GiftWallManager INSTANCE = new GiftWallManager();

    private GiftWallManager() {
    }

    public static GiftWallManager getInstance() {
        return INSTANCE;
    }

    /** Would open the app wall; there are no ads here, so nothing is shown. */
    public void openGiftWall(Context context) {
        // Intentionally empty: no ad content is served.
    }
}

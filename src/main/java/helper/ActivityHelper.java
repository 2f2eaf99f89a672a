package helper;

import android.app.Activity;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import util.ApplicationProvider;

/**
 * Helpers the app's screens share: the neutral colour of unchecked boxes, web search words,
 * the cache folder, and the ad banner places.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /**
     * The colour of an unchecked box or icon, the state that shows no accent: Material's
     * secondary white (70 %) on a dark theme, secondary black (54 %) on a light one.
     */
    public static int getCheckColor(boolean dark) {
        return dark ? 0xB3FFFFFF : 0x8A000000;
    }

    /**
     * Search words for a song: its title, followed by its artist when the artist is known.
     */
    public static String buildKeyword(String title, String artist) {
        String name = title == null ? "" : title.trim();
        if (TextUtils.isEmpty(artist) || MediaStore.UNKNOWN_STRING.equals(artist)) {
            return name;
        }
        return name.isEmpty() ? artist.trim() : name + " " + artist.trim();
    }

    /**
     * The app's private cache folder, for files made to be sent elsewhere (feedback
     * attachments).
     */
    public static String getCachePath() {
        return ApplicationProvider.getInstance().getApplication().getCacheDir().getAbsolutePath();
    }

    /**
     * The screen's ad banner places. No ads are shown, so the places stay hidden and take no
     * room.
     */
    public static void loadBanner(Activity activity, int... bannerIds) {
        for (int id : bannerIds) {
            View banner = activity.findViewById(id);
            if (banner != null) {
                banner.setVisibility(View.GONE);
            }
        }
    }
}

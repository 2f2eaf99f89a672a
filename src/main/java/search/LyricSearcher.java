package search;

import android.app.Activity;

import com.prisario.music.activity.ActivityLrcNetSearch;
import com.prisario.music.entity.Music;

/**
 * Starts the web search for a song's lyrics: the search screen looks up the keyword (with the
 * song's artist) and saves the lyric text the user copies from a result page.
 */
public final class LyricSearcher {

    private LyricSearcher() {
    }

    /** @param keyword what the user typed, usually the song's title */
    public static void search(Activity activity, Music music, String keyword) {
        if (activity == null || activity.isFinishing() || music == null) {
            return;
        }
        ActivityLrcNetSearch.launch(activity, music, keyword);
    }
}

package lyric;

import android.content.Context;

import lrc.LyricProvider;

/**
 * Receives what {@link loader.LyricLoader#load} finds for a {@link MusicLyricRequest}. All calls
 * come on the main thread.
 */
public interface LyricCallback {

    /** Whether this callback belongs to (shows its result in) the given context. */
    boolean canLoad(Context context);

    /** Asked before the result is delivered: false drops it (e.g. the view shows another song). */
    boolean shouldHandle(MusicLyricRequest request);

    /** The lookup has started; the result follows through onLyricLoaded. */
    void onLoadStart(MusicLyricRequest request);

    void onLyricLoaded(MusicLyricRequest request, LyricProvider provider);
}

/*
 * Callback through which implementers receive a LyricProvider in onLyricChanged.
 */
package app.lyric;

import lrc.LyricProvider;

public interface LyricChangeListener {
    void onLyricChanged(LyricProvider lyricProvider);
}

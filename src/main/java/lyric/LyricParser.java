package lyric;

import source.LyricSource;

/**
 * Turns the text of a lyric source into timed lines; LrcParser reads the LRC format.
 */
public interface LyricParser {
    LyricResult parse(LyricSource source);
}

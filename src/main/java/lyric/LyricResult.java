/*
 * Immutable holder of a status code and a lyric line list; the one-argument constructor leaves the
 * list null, as parse does for codes 3 and 4.
 */
package lyric;

import java.util.List;

public class LyricResult {
    private final int code;
    private final List lines;

    public int getCode() {
        return this.code;
    }

    public List getLines() {
        return this.lines;
    }

    public LyricResult(int code) {
        this.code = code;
        this.lines = null;
    }

    public LyricResult(int code, List lines) {
        this.code = code;
        this.lines = lines;
    }
}

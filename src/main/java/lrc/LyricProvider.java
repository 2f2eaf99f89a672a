package lrc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A song's lyric as loaded by {@link loader.LyricLoader}: how far loading got (state), what kind of
 * text was found (type) and the lines sorted by time.
 */
public class LyricProvider {

    /** State: lines were read (type says whether they carry times). */
    public static final int STATE_LOADED = 0;
    /** State: no lyric file was found for the song. */
    public static final int STATE_NOT_FOUND = 1;
    /** State: the lyric is being looked up and read. */
    public static final int STATE_LOADING = 2;
    /** State: a lyric file was found but gave no lines (unreadable or empty). */
    public static final int STATE_FAILED = 3;
    /** State: the user chose to show no lyric for this song. */
    public static final int STATE_NONE = 5;

    /** Type: LRC lines with time tags (LrcParser code 0). */
    public static final int TYPE_TIMED = 0;
    /** Type: nothing to read. */
    public static final int TYPE_NOT_FOUND = 1;
    /** Type: plain text without usable time tags (LrcParser code 5). */
    public static final int TYPE_UNTIMED = 5;

    private final int state;
    private final int type;
    private final List<LrcLine> lines;

    /**
     * Lines must be sorted by time; each one is given its index here.
     */
    public LyricProvider(int state, int type, List<LrcLine> lines) {
        this.state = state;
        this.type = type;
        this.lines = lines == null ? Collections.emptyList() : new ArrayList<>(lines);
        for (int i = 0; i < this.lines.size(); i++) {
            this.lines.get(i).setIndex(i);
        }
    }

    /** A provider without lines, for the states other than STATE_LOADED. */
    public static LyricProvider ofState(int state) {
        return new LyricProvider(state, TYPE_NOT_FOUND, null);
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public int getLineCount() {
        return lines.size();
    }

    public LrcLine getLine(int index) {
        return lines.get(index);
    }

    /**
     * Returns the line playing at time: the last one starting at or before it. Before the first
     * line, strict gives null and otherwise the first line; null when there are no lines.
     */
    public LrcLine findLine(long time, boolean strict) {
        if (lines.isEmpty()) {
            return null;
        }
        // Binary search for the last line whose start is <= time.
        int low = 0;
        int high = lines.size() - 1;
        int found = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (lines.get(mid).getTime() <= time) {
                found = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        if (found == -1) {
            return strict ? null : lines.get(0);
        }
        return lines.get(found);
    }
}

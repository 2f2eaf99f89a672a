package lrc;

/**
 * One timed lyric line: its start time in milliseconds (-1 for text before the first time tag)
 * and its text.
 */
public class LrcLine {
    private long time;
    private String text;

    public LrcLine(long time) {
        this(time, "");
    }

    public LrcLine(long time, String text) {
        this.time = time;
        this.text = text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}

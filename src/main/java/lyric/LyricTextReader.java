package lyric;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

import lrc.LrcLine;
import lrc.LyricProvider;

/**
 * Turns a loaded lyric back into the text of a lyric file, for editing: one line each, timed lines
 * led by their "[mm:ss.xx]" tag, so the saved text is read with the same times again.
 */
public final class LyricTextReader {

    private LyricTextReader() {
    }

    /**
     * @param tagColor colour of the time tags, so the words stand apart from them while editing
     *                 (0 leaves them uncoloured)
     * @return the text, or null when the lyric has no lines
     */
    public static CharSequence read(LyricProvider lyric, int tagColor) {
        if (lyric == null || lyric.getLineCount() == 0) {
            return null;
        }
        // Plain text (no usable time tags) is given back without tags.
        boolean timed = lyric.getType() == LyricProvider.TYPE_TIMED;
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < lyric.getLineCount(); i++) {
            LrcLine line = lyric.getLine(i);
            if (i > 0) {
                text.append('\n');
            }
            // Text before the first time tag has time -1 and keeps no tag.
            if (timed && line.getTime() >= 0) {
                int start = text.length();
                text.append(formatTag(line.getTime()));
                if (tagColor != 0) {
                    text.setSpan(new ForegroundColorSpan(tagColor), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            if (line.getText() != null) {
                text.append(line.getText());
            }
        }
        return text;
    }

    /** 258140 ms gives "[04:18.14]". */
    static String formatTag(long time) {
        long minutes = time / 60000;
        long seconds = time / 1000 % 60;
        long hundredths = time % 1000 / 10;
        return String.format(Locale.ROOT, "[%02d:%02d.%02d]", minutes, seconds, hundredths);
    }
}

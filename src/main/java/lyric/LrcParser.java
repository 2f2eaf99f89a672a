/*
 * Turns LRC lyric text into time-ordered lines: parse opens the source's reader and hands it to
 * parseLines, which skips metadata lines, reads an [offset:] tag and expands each time-tagged line
 * through parseTimeLines into one LrcLine per stamp, while untagged lines extend the previous
 * entry or a preamble. Lines are then shifted by the offset, sorted and merged by time. The code
 * is 3 on an exception, 4 for no content, 5 for no positive time, else 0.
 */
package lyric;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import text.TextLayoutUtil;

import util.DebugConfig;
import util.IoUtils;
import util.MusicHelper;

import source.LyricSource;

import lrc.LrcLine;

public class LrcParser implements LyricParser {

    /**
     * Returns the first index of c in [from, min(defaultVal, length)), or -1; a negative
     * defaultVal, as passed when no ']' was found, makes the range empty.
     */
    private int indexOf(char c, String line, int from, int defaultVal) {
        int end = Math.min(defaultVal, line.length());
        for (int i = from; i < end; i++) {
            if (c == line.charAt(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A time-tag line has at least 7 characters, starts with '[' and has a second character for
     * which TextLayoutUtil.digitOf does not return -1.
     */
    private boolean isTimeTag(String line) {
        return line.length() >= 7 && line.charAt(0) == '[' && TextLayoutUtil.digitOf(line.charAt(1)) != -1;
    }

    /**
     * A match anywhere in the line makes parseLines drop the whole line, including any lyric text
     * after the tag.
     */
    private boolean hasMetaTag(String line) {
        return line.contains("[ti:") || line.contains("[ar:") || line.contains("[al:") || line.contains("[by:");
    }

    private boolean isOffsetTag(String line) {
        return line.startsWith("[offset:");
    }

    /**
     * Adds one LrcLine per leading bracket group and gives each the text after the last group, so
     * [00:01.00][00:05.00]Hi yields entries at 1000 and 5000 ms, both reading Hi; groups without a
     * colon add nothing.
     */
    private boolean parseTimeLines(List timeLines, String line) {
        timeLines.clear();
        int i = 0;
        try {
            int index;
            int len = line.length();
            while (i < len && '[' == line.charAt(i)) {
                index = indexOf(']', line, i, len);
                int colonIndex = indexOf(':', line, i, index);
                int dotIndex = indexOf('.', line, i, index);
                if (colonIndex != -1) {
                    if (dotIndex == -1) {
                        int m = TextLayoutUtil.parseInt(line.substring(i + 1, colonIndex));
                        int s = TextLayoutUtil.parseInt(line.substring(colonIndex + 1, index));
                        if (m >= 0 && s >= 0) {
                            timeLines.add(new LrcLine((m * 60L + s) * 1000));
                        }
                    } else {
                        String m = line.substring(i + 1, colonIndex);
                        String s = line.substring(colonIndex + 1, dotIndex);
                        String msstr = line.substring(dotIndex + 1, index);
                        int minutes = TextLayoutUtil.parseInt(m);
                        int seconds = TextLayoutUtil.parseInt(s);
                        int ms = TextLayoutUtil.parseInt(msstr);
                        if (minutes >= 0 && seconds >= 0 && ms >= 0) {
                            // The fraction is scaled by its number of digits
                            long scale = 1;
                            // Example: [01:02.5] gives 62000 + 5*100 = 62500, [01:02.50] gives
                            // 62000 + 50*10 and [01:02.500] gives 62000 + 500, while a fraction of
                            // four or more digits adds nothing.
                            long startTime = (minutes * 60000L) + (seconds * 1000L);
                            if (msstr.length() == 1) {
                                scale *= 100L;
                                startTime += ms * scale;
                            } else if (msstr.length() == 2) {
                                scale *= 10L;
                                startTime += ms * scale;
                            } else if (msstr.length() == 3) {
                                startTime += ms * scale;
                            }
                            timeLines.add(new LrcLine(startTime));
                        }
                    }
                }
                // Moves past the closing bracket; when there is none, index is -1 and i advances
                // one character, which normally ends the loop.
                i = Math.max(i + 1, index + 1);
            }
        } catch (Exception e) {
            // A throw is logged, and stamps collected before it still receive the text from the
            // current position.
            DebugConfig.logError(getClass().getSimpleName(), e);
        }
        if (!timeLines.isEmpty()) {
            String content = i < line.length() ? line.substring(i) : "";
            Iterator iterator = timeLines.iterator();
            while (iterator.hasNext()) {
                ((LrcLine)iterator.next()).setText(content);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the number between the 8-character "[offset:" prefix and ']', or returns -1 without a
     * closing bracket, which parseLines then treats as no offset.
     */
    private int parseOffset(String offsetLine) {
        int index = indexOf(']', offsetLine, 8, offsetLine.length());
        if (index >= 0) {
            return TextLayoutUtil.parseInt(offsetLine.substring(8, index));
        }
        return -1;
    }

    @Override
    public LyricResult parse(LyricSource source) {
        BufferedReader reader = null;
        try {
            reader = source.openReader();
            return parseLines(reader);
        } catch (Exception e) {
            DebugConfig.logError(getClass().getSimpleName(), e);
            return new LyricResult(3);
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    public LyricResult parseLines(BufferedReader reader) throws IOException {
        int code = 0;
        List<LrcLine> lines = new ArrayList<>();
        String line;
        List<LrcLine> tmpLines = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        String text = "";
        int offset = 0;
        while ((line = reader.readLine()) != null) {
            if (!TextUtils.isEmpty(line)) {
                if (line.length() > 512) {
                    line = line.substring(0, 512) + " ...";
                }
                if (!hasMetaTag(line)) {
                    if (isOffsetTag(line)) {
                        offset = parseOffset(line);
                    } else if (isTimeTag(line) && parseTimeLines(tmpLines, line)) {
                        lines.addAll(tmpLines);
                    } else if (!lines.isEmpty()) {
                        LrcLine lrcLine = lines.get(lines.size() - 1);
                        lrcLine.setText(lrcLine.getText() + "\n" + line);
                    } else {
                        sb.append(line);
                        sb.append("\n");
                    }
                }
            }
        }

        text = sb.toString();
        if (lines.isEmpty() && TextUtils.isEmpty(text)) {
            return new LyricResult(4);
        }
        // Text before the first time tag becomes a line at -1
        lines.add(new LrcLine(-1, text));

        // The offset is subtracted from every time, the preamble included: [offset:500] moves
        // 10000 to 9500 and -1 to -501.
        if (!(offset == 0 || offset == -1)) {
            Iterator it = lines.iterator();
            while (it.hasNext()) {
                LrcLine lrcLine = (LrcLine) it.next();
                lrcLine.setTime(lrcLine.getTime() - offset);
            }
        }
        // Collections.sort is stable, so lines sharing a time keep file order when merged below.
        Collections.sort(lines, (lhs, rhs) -> (int) (lhs.getTime() - rhs.getTime()));
        tmpLines.clear();
        long maxTime = 0;
        LrcLine lastLine = null;
        Iterator it = lines.iterator();
        while (it.hasNext()) {
            LrcLine lrcLine = (LrcLine) it.next();
            if (maxTime < lrcLine.getTime()) {
                maxTime = lrcLine.getTime();
            }
            // Lines sharing a time are merged into one
            if (lastLine == null || lastLine.getTime() != lrcLine.getTime()) {
                // When a new time starts and only one group is kept, that group is dropped if its
                // merged text is blank, so blank leading entries such as an empty preamble vanish;
                // the last group is never checked.
                if (tmpLines.size() == 1) {
                    if (MusicHelper.isBlank(tmpLines.get(0).getText())) {
                        tmpLines.clear();
                    }
                }
                tmpLines.add(lrcLine);
                lastLine = lrcLine;
            } else {
                lastLine.setText(lastLine.getText() + "\n" + lrcLine.getText());
            }
        }
        // A file whose entries all sit at or below zero, such as untimed text at -1, still returns
        // its lines but with code 5.
        if (maxTime <= 0) {
            code = 5;
        }
        return new LyricResult(code, tmpLines);
    }
}

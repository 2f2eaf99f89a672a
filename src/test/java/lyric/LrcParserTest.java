/*
 * Checks LrcParser.parseLines on LRC text held in a string. Timed lines come back sorted by time
 * with the offset tag subtracted. A line with two time tags gives two entries, and text with no
 * usable timed line gives a result code other than 0.
 */
package lyric;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import lrc.LrcLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LrcParserTest {

    private static LyricResult parse(String text) throws Exception {
        return new LrcParser().parseLines(new BufferedReader(new StringReader(text)));
    }

    @Test
    public void timedLinesComeBackOrderedWithOffsetApplied() throws Exception {
        LyricResult result = parse("[ti:Song]\n"
                + "[offset:500]\n"
                + "[00:01.00]first\n"
                + "[00:03.50][00:10.25]chorus\n"
                + "[00:05.125]second\n");

        assertEquals(0, result.getCode());
        List<?> lines = result.getLines();
        // Each time is its tag minus the 500 ms offset: [00:10.25] is 10250 ms, less 500 gives
        // 9750, and the three-digit fraction in [00:05.125] counts as 125 ms, giving 4625.
        long[] times = {500, 3000, 4625, 9750};
        String[] texts = {"first", "chorus", "second", "chorus"};
        assertEquals(times.length, lines.size());
        for (int i = 0; i < times.length; i++) {
            LrcLine line = (LrcLine) lines.get(i);
            assertEquals(times[i], line.getTime());
            assertEquals(texts[i], line.getText());
        }
    }

    @Test
    public void textWithoutUsableLinesGivesErrorCodes() throws Exception {
        // Only metadata tags and a blank line are expected to give code 4, and plain words with no
        // tag at all give 5.
        assertEquals(4, parse("[ti:Song]\n[ar:Someone]\n\n").getCode());
        assertEquals(5, parse("words without any time tag\n").getCode());
    }
}

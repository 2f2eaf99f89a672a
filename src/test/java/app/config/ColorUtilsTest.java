/*
 * Checks that ColorUtils.parseColor reads hex colours with "#", "0x" or no prefix, and returns the
 * given fallback for bad digits or null.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    @Test
    public void parseColorTakesHashZeroXOrBareHexAndFallsBackOnBadInput() {
        // Six digits come back fully opaque, alpha ff; eight digits keep their own alpha, 80 here.
        assertEquals(0xffff0000, ColorUtils.parseColor("#ff0000", 7));
        assertEquals(0xffff0000, ColorUtils.parseColor("0xff0000", 7));
        assertEquals(0x8000ff00, ColorUtils.parseColor("8000ff00", 7));
        assertEquals(7, ColorUtils.parseColor("0xzz0000", 7));
        assertEquals(7, ColorUtils.parseColor(null, 7));
    }
}

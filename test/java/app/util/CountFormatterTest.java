package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Counts on profiles and lists: below ten thousand as they are, then with one decimal and K or M.
 */
public class CountFormatterTest {

    @Test
    public void smallCountsStayAsTheyAre() {
        assertEquals("0", CountFormatter.formatCompact(0));
        assertEquals("9950", CountFormatter.formatCompact(9950));
    }

    @Test
    public void largeCountsGetOneDecimalAndAUnit() {
        assertEquals("12.3K", CountFormatter.formatCompact(12345));
        assertEquals("1.0M", CountFormatter.formatCompact(1000000));
    }
}

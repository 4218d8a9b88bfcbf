/*
 * Pins how the StringUtils helpers treat null, empty and blank text, empty and one-element
 * collections, null on either side of an equality check, bad numbers, long text and a colour with
 * a separate alpha. Plain JUnit runs it, with no Android runtime.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void emptinessCoversNullAndEmptyTextAndCollections() {
        assertTrue(StringUtils.isEmpty((CharSequence) null));
        assertTrue(StringUtils.isEmpty(""));
        // A single space counts as non-empty, so isEmpty does no trimming.
        assertFalse(StringUtils.isEmpty(" "));
        assertTrue(StringUtils.isEmpty(new ArrayList<String>()));
        assertFalse(StringUtils.isEmptyCollection(Collections.singletonList("a")));
        assertTrue(StringUtils.isNotEmpty(Collections.singletonList("a")));
    }

    @Test
    public void equalityIsNullSafe() {
        assertTrue(StringUtils.isEqual(null, null));
        assertFalse(StringUtils.isEqual("a", null));
        assertTrue(StringUtils.areEqual("a", "a"));
        assertFalse(StringUtils.equals("a", "A"));
    }

    @Test
    public void inheritsTheParsingHelpers() {
        // Unlike isEmpty, this helper trims, and the trimmed text null also counts as empty.
        assertTrue(StringUtils.isNullOrEmptyTrimmed(" null "));
        assertEquals(7, StringUtils.parseIntOrDefault("x", 7));
        // The first two characters are kept and three dots are appended, so abcdef becomes ab....
        assertEquals("ab...", StringUtils.ellipsize("abcdef", 2));
    }

    @Test
    public void aTwoDigitAlphaIsAppliedToTheColour() {
        // The alpha hex 80 becomes the top byte over the RGB value FF0000, giving 0x80FF0000.
        assertEquals(0x80FF0000, StringUtils.parseColorWithAlpha("#FF0000", "80"));
    }
}

/*
 * Plain JUnit checks of VersionUtils.compareVersions, which returns -1, 0 or 1 in every case
 * shown.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The version comparison rule: segments compare as numbers, missing trailing segments count as 0.
 */
public class VersionUtilsTest {

    @Test
    public void segmentsCompareAsNumbers() {
        // Compared as text, 1.6.1 would sort after 1.15; compared as numbers, 6 is below 15, so
        // the result is -1.
        assertEquals(-1, VersionUtils.compareVersions("1.6.1", "1.15"));
        assertEquals(1, VersionUtils.compareVersions("1.15", "1.6.1"));
        assertEquals(1, VersionUtils.compareVersions("1.6.7.15", "1.6.7.9"));
    }

    @Test
    public void missingTrailingSegmentsCountAsZero() {
        assertEquals(0, VersionUtils.compareVersions("1.6", "1.6"));
        assertEquals(0, VersionUtils.compareVersions("1.6.0.0", "1.6"));
        assertEquals(1, VersionUtils.compareVersions("1.6.5", "1.6"));
        assertEquals(-1, VersionUtils.compareVersions("1.6", "1.6.0.1"));
    }
}

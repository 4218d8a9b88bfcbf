/*
 * Calls DeepLinkParser's static helpers directly. Host names map to int flags, strings are tested
 * for a web scheme with optional URL-decoding, and a parsed Uri's query decides the title bar.
 * Robolectric supplies a working android.net.Uri for the last test.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The link rules SchemeActivity and UriRouter rest on: which moyin:// hosts are known, which links
 * are web pages, and when a web page hides its title bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeepLinkParserTest {

    @Test
    public void knownHostsHaveAFlagAndOthersNone() {
        assertEquals(DeepLinkParser.FLAG_TOPIC_COLLECTION, DeepLinkParser.toFlag("topiccollection"));
        assertEquals(DeepLinkParser.FLAG_EXPLORE, DeepLinkParser.toFlag("explore"));
        assertEquals(DeepLinkParser.FLAG_HOME, DeepLinkParser.toFlag("home"));
        assertEquals(DeepLinkParser.FLAG_CLUB_MAIN, DeepLinkParser.toFlag("clubMain"));
        // clubStory has no flag of its own but maps to FLAG_FALLBACK rather than 0.
        assertEquals(DeepLinkParser.FLAG_FALLBACK, DeepLinkParser.toFlag("clubStory"));
        // Host matching is case-sensitive, so ClubMain does not match clubMain and gets 0, as
        // unknown and null hosts do.
        assertEquals(0, DeepLinkParser.toFlag("ClubMain"));
        assertEquals(0, DeepLinkParser.toFlag("nowhere"));
        assertEquals(0, DeepLinkParser.toFlag(null));
    }

    @Test
    public void onlyHttpAndHttpsAreWebLinks() {
        assertTrue(DeepLinkParser.isHttpLink("https://example.com/a", false));
        // With the second argument true, the text is URL-decoded first, so the percent-encoded
        // http link is recognised; without it the encoded form fails.
        assertTrue(DeepLinkParser.isHttpLink("http%3A%2F%2Fexample.com", true));
        assertFalse(DeepLinkParser.isHttpLink("http%3A%2F%2Fexample.com", false));
        assertFalse(DeepLinkParser.isHttpLink("moyin://task", false));
        // The scheme check is case-sensitive, so upper-case HTTP is rejected.
        assertFalse(DeepLinkParser.isHttpLink("HTTP://example.com", false));
        assertFalse(DeepLinkParser.isHttpLink("", false));
    }

    @Test
    public void titleBarHidesOnlyForOne() {
        assertTrue(DeepLinkParser.shouldHideTitleBar(Uri.parse("https://example.com/?hide_title_bar=1")));
        // Only the literal value 1 hides the bar; true or no parameter at all leaves it shown.
        assertFalse(DeepLinkParser.shouldHideTitleBar(Uri.parse("https://example.com/?hide_title_bar=true")));
        assertFalse(DeepLinkParser.shouldHideTitleBar(Uri.parse("https://example.com/")));
    }
}

/*
 * Holds the host names, bit flags and scheme strings used to classify deep links, plus small
 * stateless checks on a link string. toFlag maps a host to one flag value through a chain of exact
 * comparisons and falls back to 0. isVideoClipLink and isVideoListLink compare a parsed URI's
 * host, and isHttpLink compares its scheme after optional URL decoding. The three link checks
 * return false for a null or empty string instead of throwing.
 */
package app.util;

import android.net.Uri;
import android.text.TextUtils;

import app.log.StringUtils;

import java.net.URLDecoder;

public class DeepLinkParser {

    public static final String RECORD = "record";

    public static final String SHARE = "share";

    public static final String H5 = "h5";

    public static final String EXPLORE = "explore";

    public static final String HOME = "home";

    public static final String TASK = "task";

    public static final String BIND_MOBILE = "bindmobile";

    public static final String NEW_VIDEO_LIST = "newvideolist";

    public static final String PLACE_COLLECTION = "placecollection";

    public static final String IMPORT_CONTACTS = "import_contacts";

    //深度链接中标签相关的 host
    public static final String TAG_COLLECTION = "tagcollection";

    public static final String MESSAGE_BOX = "messagebox";

    public static final String MESSAGE = "message";

    public static final String CLUB_HOME = "clubHome";

    public static final String CLUB_MAIN = "clubMain";

    public static final String CLUB_STORY = "clubStory";

    public static final String CLUB_APPLICATION = "clubApplication";

    public static final String SONG = "song";

    public static final String FACEU = "faceu";

    public static final String LOCATION = "location";

    public static final String CONFIG = "config";

    public static final String VALUE = "value";

    public static final String RESTRICTION = "restriction";

    /**
     * Each flag below is a distinct int value; toFlag returns exactly one of them per host, or 0
     * when nothing matches.
     */
    public static final int FLAG_SONG_COLLECTION = 1;

    public static final int FLAG_TOPIC_COLLECTION = 1 << 1;

    public static final int FLAG_FACEU_COLLECTION = 1 << 5 | 1 << 4;

    public static final int FLAG_VIDEO_CLIP = 1 << 2;

    public static final int FLAG_USER = 1 << 3;

    public static final int FLAG_RECORD = 1 << 4;

    public static final int FLAG_SHARE = 1 << 5;

    public static final int FLAG_H5 = 1 << 6;

    public static final int FLAG_EXPLORE = 1 << 7;

    public static final int FLAG_TASK = 1 << 8;

    public static final int FLAG_HOME = 1 << 9;

    public static final int FLAG_BIND_MOBILE = 1 << 10;

    public static final int FLAG_PLACE_COLLECTION = 1 << 11;

    public static final int FLAG_MESSAGE_BOX = 1 << 12;

    public static final int FLAG_MESSAGE = 1 << 16;

    /**
     * Shared by three hosts (clubHome, clubStory, clubApplication) in toFlag.
     */
    public static final int FLAG_FALLBACK = 1 << 20;

    public static final int FLAG_CLUB_MAIN = 1 << 21;

    public static final String MOYIN_SCHEME = "moyin";

    public static final String HTTP = "http";

    public static final String HTTPS = "https";

    public static final String SONG_COLLECTION_HOST = "songcollection";

    public static final String TOPIC_COLLECTION_HOST = "topiccollection";

    public static final String FACEU_COLLECTION_HOST = "faceucollection";

    public static final String VIDEO_CLIP_HOST = "videoclip";

    public static final String VIDEO_LIST_HOST = "videolist";

    public static final String USER_HOST = "user";

    /**
     * Matching uses TextUtils.equals, which is exact and case-sensitive, and a null host matches
     * none of the constants, so it yields 0. For example "videoclip" gives FLAG_VIDEO_CLIP (4),
     * while "VideoClip" gives 0. The camel-case club hosts must match their exact case too.
     */
    public static int toFlag(String hostStr) {
        int flag;
        if (TextUtils.equals(SONG_COLLECTION_HOST, hostStr)) {
            flag = FLAG_SONG_COLLECTION;
        } else if (TextUtils.equals(TOPIC_COLLECTION_HOST, hostStr)) {
            flag = FLAG_TOPIC_COLLECTION;
        } else if (TextUtils.equals(FACEU_COLLECTION_HOST, hostStr)) {
            flag = FLAG_FACEU_COLLECTION;
        } else if (TextUtils.equals(VIDEO_CLIP_HOST, hostStr)) {
            flag = FLAG_VIDEO_CLIP;
        } else if (TextUtils.equals(USER_HOST, hostStr)) {
            flag = FLAG_USER;
        } else if (TextUtils.equals(RECORD, hostStr)) {
            flag = FLAG_RECORD;
        } else if (TextUtils.equals(SHARE, hostStr)) {
            flag = FLAG_SHARE;
        } else if (TextUtils.equals(H5, hostStr)) {
            flag = FLAG_H5;
        } else if (TextUtils.equals(EXPLORE, hostStr)) {
            flag = FLAG_EXPLORE;
        } else if (TextUtils.equals(TASK, hostStr)) {
            flag = FLAG_TASK;
        } else if (TextUtils.equals(HOME, hostStr)) {
            flag = FLAG_HOME;
        } else if (TextUtils.equals(BIND_MOBILE, hostStr)) {
            flag = FLAG_BIND_MOBILE;
        } else if (TextUtils.equals(PLACE_COLLECTION, hostStr)) {
            flag = FLAG_PLACE_COLLECTION;
        } else if (TextUtils.equals(MESSAGE_BOX, hostStr)) {
            flag = FLAG_MESSAGE_BOX;
        } else if (TextUtils.equals(MESSAGE, hostStr)) {
            flag = FLAG_MESSAGE;
        } else if (TextUtils.equals(CLUB_HOME, hostStr)
                || TextUtils.equals(CLUB_STORY, hostStr)
                || TextUtils.equals(CLUB_APPLICATION, hostStr)) {
            // The three club hosts collapse to FLAG_FALLBACK; only clubMain has a flag of its own.
            flag = FLAG_FALLBACK;
        } else if (TextUtils.equals(CLUB_MAIN, hostStr)) {
            flag = FLAG_CLUB_MAIN;
        } else {
            // Unknown hosts give 0, a value that no named flag uses.
            flag = 0;
        }
        return flag;
    }

    //单视频链接
    public static boolean isVideoClipLink(String oriLink) {
        if (TextUtils.isEmpty(oriLink)) {
            return false;
        }
        // Only the host is tested, not the scheme, so any scheme with host "videoclip" counts. A
        // string with no authority parses to a null host and returns false.
        Uri uri = Uri.parse(oriLink);
        String host = uri.getHost();
        return TextUtils.equals(VIDEO_CLIP_HOST, host);
    }

    //视频列表链接
    public static boolean isVideoListLink(String oriLink) {
        if (TextUtils.isEmpty(oriLink)) {
            return false;
        }
        // Same host-only test as isVideoClipLink, against "videolist".
        Uri uri = Uri.parse(oriLink);
        String host = uri.getHost();
        return TextUtils.equals(VIDEO_LIST_HOST, host);
    }

    //http/https link
    public static boolean isHttpLink(String oriLink, boolean needDecode) {
        if (TextUtils.isEmpty(oriLink)) {
            return false;
        }
        try {
            String realLink = oriLink;
            // When needDecode is set, a percent-encoded link starting "https%3A%2F%2F" is decoded
            // first so its scheme becomes readable. Without decoding, such a link has no scheme
            // and returns false.
            if (needDecode) {
                realLink = URLDecoder.decode(oriLink, "utf-8");
            }
            Uri uri = Uri.parse(realLink);
            String scheme = uri.getScheme();
            return TextUtils.equals(HTTP, scheme) || TextUtils.equals(HTTPS, scheme);

        } catch (Exception e) {
            // URLDecoder.decode throws on malformed escapes such as a stray '%'. That case, like
            // any other exception here, is reported as not an HTTP link rather than propagated.
            return false;
        }
    }

    /**
     * Only the exact value "1" for hide_title_bar hides the bar. "true", "0", an empty value or a
     * missing parameter all give false.
     */
    static boolean shouldHideTitleBar(Uri uri) {
        String isFull = uri.getQueryParameter("hide_title_bar");
        if (!StringUtils.isEmpty(isFull)) {
            return isFull.equals("1");
        }
        return false;
    }
}

/*
 * Routes a link string to an app screen. Links accepted by DeepLinkParser.isHttpLink open in a web
 * view. Any other link must use the moyin scheme: its host chooses the target, and query
 * parameters supply IDs and options. Many targets send logged-out users to login instead, and the
 * video targets set up VideoDataSource before navigating. Any exception while routing is printed
 * and swallowed, so a malformed link simply does nothing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.log.LogUtils;

import com.belraren.mobile.model.record.H5Config;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.record.RecordActivityParams;
import com.belraren.mobile.ui.share.ShareCallback;
import com.belraren.mobile.ui.share.ShareData;
import com.belraren.mobile.ui.share.ShareManager;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataVideoList;
import com.belraren.mobile.ui.video.source.VideoDataSource;

import java.net.URLDecoder;
import java.util.List;
import java.util.Objects;

public class UriRouter {

    private static final String TAG = "UriRouter";

    /**
     * Each prefix ends with the query key its host case reads, so appending an ID gives an
     * openable link. For example, TOPIC_COLLECTION_PREFIX + "42" routes to navigateToTopic with
     * 42.
     */
    public static final String TOPIC_COLLECTION_PREFIX = "moyin://topiccollection/?topicID=";
    public static final String SONG_COLLECTION_PREFIX = "moyin://songcollection/?songID=";
    public static final String VIDEO_CLIP_PREFIX = "moyin://videoclip/?videoclipID=";

    /**
     * Universal open method
     */
    public static void open(Context context, String uri) {
        // Same as the three-argument open with isAdUrl false, so web links open in the expanded
        // web view.
        open(context, uri, false);
    }

    /**
     * Universal open method
     */
    public static void open(Context context, String uri, boolean isAdUrl) {
        // The catch at the end covers decode errors, number parsing, and the Activity casts below
        // when the context is not an Activity.
        try {
            if (TextUtils.isEmpty(uri)) {
                return;
            }

            Uri parsedUri = Uri.parse(uri);
            String scheme = parsedUri.getScheme();
            // The web check runs before the scheme check, and isAdUrl matters only here. Ad links
            // go to the ad web view. Other links go to the expanded one, with the
            // shouldHideTitleBar result as its full-screen flag.
            if (DeepLinkParser.isHttpLink(uri, false)) {
                boolean canBeFullScreen = DeepLinkParser.shouldHideTitleBar(parsedUri);
                if (isAdUrl) {
                    NavigationUtils.navigateToAdWebView(context, uri);
                } else {
                    NavigationUtils.navigateToWebViewExpanded((Activity) context, parsedUri.toString(), canBeFullScreen);
                }
                return;
            }

            // The scheme match is case-sensitive, and any non-web link with another scheme is
            // ignored.
            if (!TextUtils.equals("moyin", scheme)) {
                return;
            }

            String host = parsedUri.getHost();
            // A moyin link with no host, or with a host not listed below, does nothing.
            if (TextUtils.isEmpty(host)) {
                return;
            }

            switch (host) {
                case "home":    // 目前只支持切换tab
                    String tabType = parsedUri.getQueryParameter("tab");
                    int tab = parseHomeTab(TextUtils.isEmpty(tabType) ? "no" : tabType);
                    NavigationUtils.navigateToMainTabAndSubTab(context, 0, tab);
                    return;
                case "clubMain":    // 目前只支持切换tab
                    String clubTabType = parsedUri.getQueryParameter("tab");
                    // Works the same way for main tab 1: tab=hot gives sub-tab 1, and a missing or
                    // unknown tab gives -1.
                    int clubTab = parseClubTab(TextUtils.isEmpty(clubTabType) ? "no" : clubTabType);
                    NavigationUtils.navigateToMainTabAndSubTab(context, 1, clubTab);
                    return;
                case "messagebox":
                    if (!UserSession.getInstance().isLoggedIn()) {
                        NavigationUtils.navigateToLogin(context);
                    } else {
                        NavigationUtils.navigateToMessageCenter(context);
                    }
                    return;
                case "message": {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        NavigationUtils.navigateToLogin(context);
                    } else {
                        String id = parsedUri.getQueryParameter("id");
                        String name = parsedUri.getQueryParameter("name");
                        String avatar = parsedUri.getQueryParameter("avatar");
                        // Only the exact value "1" marks the chat partner as followed.
                        boolean isFollow = TextUtils.equals(parsedUri.getQueryParameter("followed"), "1");
                        // The id chooses the chat type: all digits, such as 10023, gives "msg",
                        // and anything else, such as c12, gives "club".
                        boolean isUser = TextUtils.isDigitsOnly(id);
                        NavigationUtils.navigateToChatMessageWithType(context, name, id, isFollow, avatar, isUser ? "msg" : "club");
                    }
                    return;
                }
                case "clubHome": {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        NavigationUtils.navigateToLogin(context);
                    } else {
                        String clubID = parsedUri.getQueryParameter("clubID");
                        NavigationUtils.navigateToClubMainPage(context, clubID);
                    }
                    return;
                }
                case "clubStory": {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        NavigationUtils.navigateToLogin(context);
                    } else {
                        String clubID = parsedUri.getQueryParameter("clubID");
                        String storyID = parsedUri.getQueryParameter("storyID");
                        NavigationUtils.navigateToClubStory(context, clubID, storyID);
                    }
                    return;
                }
                case "clubApplication": {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        NavigationUtils.navigateToLogin(context);
                    } else {
                        String clubID = parsedUri.getQueryParameter("clubID");
                        NavigationUtils.navigateToClubApplications(context, clubID);
                    }
                    return;
                }
                case "bindmobile":
                    // Opens phone binding whether or not the user is logged in.
                    NavigationUtils.navigateToPhoneBinding(context, 0, 1, null);
                    return;
                case "explore":
                    // explore is main tab 4, with no sub-tab.
                    NavigationUtils.navigateToMainTab(context, 4);
                    return;
                case "videoclip":
                    String clipId = parsedUri.getQueryParameter("videoclipID");
                    String showComment = parsedUri.getQueryParameter("showUserComment");
                    // Without a videoclipID nothing happens. With one, the counter default is
                    // ensured and the source is applied before navigateToVideo. Comments are
                    // enabled only when showUserComment is exactly "1".
                    if (!TextUtils.isEmpty(clipId)) {
                        RecordTaskHelper.ensureDefaultCount();
                        VideoDataSource.VideoDataSourceBuilder.create(7)
                                .setSourceKey(clipId)
                                .setPlayback(TextUtils.equals("1", showComment), null)
                                .apply();
                        NavigationUtils.navigateToVideo(context);
                    }
                    return;
                case "newvideolist":
                    // Parses the raw string rather than parsedUri, and a null result means no
                    // navigation.
                    GalleryDataVideoList galleryData = GalleryLinkParser.parseGalleryData(uri);
                    if (galleryData != null) {
                        VideoDataSource.VideoDataSourceBuilder.create(12)
                                .setGallery(galleryData)
                                .apply();
                        NavigationUtils.navigateToVideo(context);
                    }
                    return;
                case "videolist":
                    String ids = parsedUri.getQueryParameter("videoIDs");
                    // An empty videoIDs value ends routing before the counter is touched.
                    if (!TextUtils.isEmpty(ids)) {
                        RecordTaskHelper.ensureDefaultCount();
                    } else {
                        return;
                    }

                    try {
                        // A missing or non-numeric index throws here, and the catch skips
                        // navigation, though ensureDefaultCount has already run. For example,
                        // videoIDs=1,2,3&index=1 applies source key "1,2,3" at index 1.
                        int index = Integer.valueOf(parsedUri.getQueryParameter("index"));
                        VideoDataSource.VideoDataSourceBuilder.create(10)
                                .setSourceKey(ids)
                                .setIndex(index)
                                .apply();
                        NavigationUtils.navigateToVideo(context);
                    } catch (Exception e) {
                        // Do nothing
                    }
                    return;
                case "task":
                    NavigationUtils.navigateToTask(context);
                    return;
                case "user":
                    String userID = parsedUri.getQueryParameter("userID");
                    // userID is passed on as text, without parsing.
                    if (!TextUtils.isEmpty(userID)) {
                        NavigationUtils.navigateToPersonal(context, userID);
                    }
                    return;
                case "topiccollection":
                    String topicID = parsedUri.getQueryParameter("topicID");
                    if (!TextUtils.isEmpty(topicID)) {
                        // safeParseLong turns a non-numeric topicID into -1, so navigation still
                        // happens with -1. faceucollection and songcollection behave the same way.
                        NavigationUtils.navigateToTopic(context, StringUtils.safeParseLong(topicID));
                    }
                    return;
                case "tagcollection":
                    String tagID = parsedUri.getQueryParameter("tagID");
                    try {
                        // Unlike the cases around it, a missing or non-numeric tagID throws, and
                        // the catch skips navigation.
                        NavigationUtils.navigateToTagCollection(context,Long.valueOf(Objects.requireNonNull(tagID)));
                    } catch (Exception e) {
                        // Do nothing
                    }
                    return;
                case "faceucollection":
                    String faceuID = parsedUri.getQueryParameter("faceuID");
                    if (!TextUtils.isEmpty(faceuID)) {
                        NavigationUtils.navigateToFaceu(context, StringUtils.safeParseLong(faceuID));
                    }
                    return;
                case "songcollection":
                    String songID = parsedUri.getQueryParameter("songID");
                    if (!TextUtils.isEmpty(songID)) {
                        NavigationUtils.navigateToMusicTopic(context, StringUtils.safeParseLong(songID));
                    }
                    return;
                case "placecollection":
                    String placeID = parsedUri.getQueryParameter("placeID");
                    if (!TextUtils.isEmpty(placeID)) {
                        NavigationUtils.navigateToPlaceDetail(context, placeID);
                    }
                    return;
                case "h5":
                    String h5Url = parsedUri.getQueryParameter("url");
                    // The url parameter must pass isHttpLink with its second argument true. It is
                    // then decoded again after getQueryParameter's own decoding and opened with
                    // the context cast to Activity.
                    if (DeepLinkParser.isHttpLink(h5Url, true)) {
                        String realH5Url = URLDecoder.decode(h5Url, "utf-8");
                        NavigationUtils.navigateToWebView((Activity) context, realH5Url);
                    }
                    return;
                case "record":
                    // The whole link is URL-decoded and re-parsed first, so parameters nested in
                    // encoded form become readable. Only the first present of config, songID,
                    // topicID and faceuID is used, in that order, and with none of them recording
                    // opens with no parameters. Every branch sends logged-out users to login.
                    Uri decodedUri = Uri.parse(URLDecoder.decode(parsedUri.toString(), "utf-8"));
                    String startRecordAndChallenge = decodedUri.getQueryParameter("config");
                    String recordUseSongId = "";
                    if (TextUtils.isEmpty(startRecordAndChallenge)) {
                        recordUseSongId = decodedUri.getQueryParameter("songID");
                    }

                    if (!TextUtils.isEmpty(startRecordAndChallenge)) {
                        final List<H5Config> h5Configs = H5ConfigParser.parseH5Configs(decodedUri);
                        // A failed parse is only logged. A logged-in user still reaches
                        // handleH5Configs with the null or empty list.
                        if (h5Configs == null || app.log.StringUtils.isNullOrEmpty(h5Configs)) {
                            LogUtils.logVerbose(TAG, "record config parse failed");
                        }

                        if (UserSession.getInstance().isLoggedIn()) {
                            JumpLinkUtils.handleH5Configs(context, h5Configs);
                        } else {
                            NavigationUtils.navigateToLogin(context);
                        }
                    } else if (!TextUtils.isEmpty(recordUseSongId)) {
                        if (UserSession.getInstance().isLoggedIn()) {
                            JumpLinkUtils.openSongCollection(context, recordUseSongId);
                        } else {
                            NavigationUtils.navigateToLogin(context);
                        }
                    } else {
                        String recordUseTopicID = decodedUri.getQueryParameter("topicID");
                        if (!TextUtils.isEmpty(recordUseTopicID)) {
                            if (UserSession.getInstance().isLoggedIn()) {
                                JumpLinkUtils.openTopic(context, recordUseTopicID);
                            } else {
                                NavigationUtils.navigateToLogin(context);
                            }
                        } else {
                            String recordUseFaceuID = decodedUri.getQueryParameter("faceuID");
                            if (!TextUtils.isEmpty(recordUseFaceuID)) {
                                if (UserSession.getInstance().isLoggedIn()) {
                                    // A non-numeric faceuID throws in Integer.valueOf, and the
                                    // catch ends routing without opening recording.
                                    RecordActivityParams params = (new RecordActivityParams.Builder()).setFaceUId(Integer.valueOf(recordUseFaceuID)).build();
                                    NavigationUtils.navigateToRecord(context, params);
                                } else {
                                    NavigationUtils.navigateToLogin(context);
                                }
                            } else {
                                if (UserSession.getInstance().isLoggedIn()) {
                                    NavigationUtils.navigateToRecord(context, null);
                                } else {
                                    NavigationUtils.navigateToLogin(context);
                                }
                            }
                        }
                    }
                    return;
                case "share":
                    final String shareViewInfo = parsedUri.getQueryParameter("title");
                    final String url = parsedUri.getQueryParameter("link");
                    final String imageUrl = parsedUri.getQueryParameter("img");
                    final String shareType = parsedUri.getQueryParameter("pagetype");
                    // Only an Activity context can show the share dialog. With any other context
                    // the link is ignored.
                    if (context instanceof Activity) {
                        // The link is decoded again after getQueryParameter's own decoding, while
                        // title and img are passed on as read.
                        String realH5Url = URLDecoder.decode(url, "utf-8");
                        ShareData data = new ShareData();
                        data.title = shareViewInfo;
                        data.imageUrl = imageUrl;
                        data.linkUrl = realH5Url;
                        // Share outcomes are not acted on, since all three callbacks are empty.
                        ShareManager.getInstance().showShareDialog((Activity) context, data, new ShareCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        }, null);
                        // The layout is chosen after the dialog is shown: pagetype h5 gives the
                        // limited layout, and any other value or none gives the no-collect layout.
                        if ("h5".equals(shareType)) {
                            ShareManager.getInstance().showLimitedLayout();
                        } else {
                            ShareManager.getInstance().showNoCollectLayout();
                        }
                    }
                    return;
                case "import_contacts":
                    if (!UserSession.getInstance().isLoggedIn()) {
                        NavigationUtils.navigateToLogin(context);
                    } else {
                        // Requires login, like the messaging cases.
                        NavigationUtils.navigateToRecommendFollow(context, 1, "empty");
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * category, follow and recommend map to 0, 1 and 2. Every other name, including the "no"
     * placeholder, gives -1.
     */
    private static int parseHomeTab(@NonNull String tabType) {
        switch (tabType) {
            case "category":
                return 0;
            case "follow":
                return 1;
            case "recommend":
                return 2;
            default:
                return -1;
        }
    }

    /**
     * storyWall, hot, category and me map to 0 through 3, and anything else gives -1.
     */
    private static int parseClubTab(@NonNull String tabType) {
        switch (tabType) {
            case "storyWall":
                return 0;
            case "hot":
                return 1;
            case "category":
                return 2;
            case "me":
                return 3;
            default:
                return -1;
        }
    }
}

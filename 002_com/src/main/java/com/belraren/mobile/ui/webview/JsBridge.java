/*
 * Gives page JavaScript a set of app actions through @JavascriptInterface methods: closing the
 * page, reading notification and device info, changing the title bar's right action, opening
 * routes and deep links, starting login, and sharing. WebView invokes these methods on a
 * background thread, so view and activity work is posted to the main looper: the bridge's own
 * handler is used for closing, and ExecutorUtils' main handler elsewhere. Several route openers
 * call UriRouter directly. Share results go back to the page by evaluating a named JavaScript
 * function, and onDestroy drops any close request still queued.
 */
package com.belraren.mobile.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.share.ShareCallback;
import com.belraren.mobile.ui.share.ShareData;
import com.belraren.mobile.ui.share.ShareHelper;
import com.belraren.mobile.ui.share.ShareManager;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.log.ExecutorUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import app.util.CommonUtils;
import app.util.NavigationUtils;
import app.util.NotificationHelper;
import app.util.UriRouter;
import app.util.DeepLinkParser;

import java.net.URLEncoder;

public class JsBridge {
    private static final String TAG = "JsBridge";

    private final Activity activity;

    private final WebView webView;
    /**
     * Receives right-title changes; when it is null, those calls do nothing.
     */
    private final TitleBarCallback callback;

    /**
     * Used only by IMWeb2App_closeWebPage; onDestroy clears it and sets it to null.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public JsBridge(Activity activity, String url, WebView webView, TitleBarCallback callback) {
        this.activity = activity;
        this.webView = webView;
        this.callback = callback;
    }

    @JavascriptInterface
    public void IMWeb2App_closeWebPage() {
        // Finishing runs on the main thread and is skipped when the activity is already finishing.
        handler.post(() -> {
            if (activity == null || activity.isFinishing()) {
                return;
            }

            activity.finish();
        });
    }

    @JavascriptInterface
    public boolean IMWeb2App_getPushNotificationStatus() {
        return NotificationHelper.isNotificationEnabled();
    }

    @JavascriptInterface
    public String IMWeb2App_getUserInfo() {
        return CommonUtils.buildDeviceInfoJson();
    }

    @JavascriptInterface
    public void IMWeb2App_hideRightTitle() {
        // Posted because the right action lives on the title bar's views.
        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(() -> {
            if (callback != null) {
                callback.clearRightAction();
            }
        });
    }

    @JavascriptInterface
    public void IMWeb2App_openDeeplink(String uri) {
        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(() -> {
            UriRouter.open(activity, uri);
        });
    }

    @JavascriptInterface
    public void IMWeb2App_playbacklist(String videoID, String index) {
        // Builds an app-scheme video-list URI by plain concatenation of the two values, e.g.
        // videoID "v1" and index "0" give videoIDs=v1&index=0; it is opened on the calling thread.
        String url = new StringBuilder()
                .append("moyin://videolist/?")
                .append("videoIDs=").append(videoID)
                .append("&")
                .append("index=").append(index)
                .toString();

        UriRouter.open(activity, url);
    }

    @JavascriptInterface
    public void IMWeb2App_share(String title, String imgUrl, String linkUrl)
    {
        // title and imgUrl go through String.valueOf, so a null becomes the text "null" before
        // encoding, whereas a null linkUrl makes URLEncoder.encode throw; that and any other
        // exception is only logged and nothing opens.
        try {
            linkUrl = URLEncoder.encode(linkUrl, "utf-8");
            String url = new StringBuilder()
                    .append("moyin://share/?")
                    .append("title=").append(URLEncoder.encode(String.valueOf(title), "utf-8"))
                    .append("&")
                    .append("img=").append(URLEncoder.encode(String.valueOf(imgUrl), "utf-8"))
                    .append("&")
                    .append("link=").append(linkUrl)
                    .toString();
            // Only the routing is posted to the main thread; the URI is built on the calling
            // thread.
            ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(() -> {
                UriRouter.open(activity, url);
            });
        } catch (Exception e) {
            LogUtils.logError(TAG, "[IMWeb2App_share] exception = " + e.getMessage());
        }
    }

    @JavascriptInterface
    public void IMWeb2App_showRightTitle(String title, String callback) {
        // Here callback is the JavaScript callback name and this.callback is the title bar, which
        // receives both strings.
        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(() -> {
            if (this.callback != null) {
                this.callback.setRightAction(title, callback);
            }
        });
    }

    @JavascriptInterface
    public void IMWeb2App_toActivityHandle(String uri, String otherUri) {
        // Acts only on non-HTTP uris: it starts uri when canResolveIntent accepts it, otherwise
        // opens otherUri in the browser when that is an HTTP link, otherwise starts otherUri when
        // it resolves. An HTTP uri, or two unresolvable ones, leave the call with no effect.
        if (!DeepLinkParser.isHttpLink(uri, false)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(uri));
            if (CommonUtils.canResolveIntent(activity, intent)) {
                activity.startActivity(intent);
            } else if (DeepLinkParser.isHttpLink(otherUri, false)) {
                NavigationUtils.openUrlInBrowser(activity, otherUri);
            } else {
                Intent secondIntent = new Intent();
                secondIntent.setData(Uri.parse(otherUri));
                if (CommonUtils.canResolveIntent(activity, secondIntent)) {
                    activity.startActivity(secondIntent);
                }
            }
        }
    }

    @JavascriptInterface
    public void IMWeb2App_toLoginPage() {
        // Logged-out users are sent to login with the page's current URL, which is read inside the
        // posted runnable because WebView methods belong on the main thread; logged-in users only
        // get a toast.
        if (!UserSession.getInstance().isLoggedIn()) {
            ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(() -> {
                NavigationUtils.navigateToLoginWithUrl(activity, "activity", webView.getUrl());
            });
        } else {
            ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(() -> {
                ToastUtils.showCustomShortRes(R.string.user_login_already);
            });
        }
    }

    @JavascriptInterface
    public void IMWeb2App_toPersonalPage(String userId) {
        // The route is built by concatenating the value into the URI and opened on the calling
        // thread, as in the two methods below.
        UriRouter.open(activity, "moyin://user/?userID=" + userId);
    }

    @JavascriptInterface
    public void IMWeb2App_toRecordPage(String galleryID) {
        UriRouter.open(activity, "moyin://record/?songID=" + galleryID);
    }

    @JavascriptInterface
    public void IMWeb2App_toTopicCollectionPage(String topicId) {
        UriRouter.open(activity, "moyin://topiccollection/?topicID=" + topicId);
    }

    public void onDestroy() {
        // Removes every runnable and message queued on this handler, then drops it; posts made
        // through ExecutorUtils are not affected.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Parses the page's code, using 0 when parseIntOrDefault cannot parse it, then maps it: 1 and
     * 2 swap, 3 and 4 swap, 5 to 7 pass through, and anything else gives 0. For example, "3"
     * becomes 4 and "9" becomes 0.
     */
    private int transferPlatformCode(String fitPlatformCode) {
        int platformCode = app.util.StringUtils.parseIntOrDefault(fitPlatformCode, 0);
        switch (platformCode) {
            case 1:
                return 2;
            case 2:
                return 1;
            case 3:
                return 4;
            case 4:
                return 3;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            default:
                return 0;
        }
    }

    @JavascriptInterface
    public void IMWeb2App_share(String title, String imgUrl, String linkUrl, String fitPlatformCode, String callbackName) {
        ShareData shareData = new ShareData();
        shareData.title = title;
        shareData.imageUrl = imgUrl;
        shareData.linkUrl = linkUrl;

        // Each outcome calls the page function named by callbackName with true, false or the
        // string 'cancel'; without a name or a WebView nothing is sent back.
        ShareCallback shareCallback = new ShareCallback() {
            @Override
            public void onFailure() {
                if (callbackName != null && webView != null) {
                    webView.evaluateJavascript(callbackName + "(false)", null);
                }
            }

            @Override
            public void onSuccess() {
                if (callbackName != null && webView != null) {
                    webView.evaluateJavascript(callbackName + "(true)", null);
                }
            }

            @Override
            public void onCancel() {
                if (callbackName != null && webView != null)
                    webView.evaluateJavascript(callbackName + "('cancel')", null);
            }
        };

        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(() -> {
            // An empty code, or one that maps to 0, opens the share dialog and its limited layout;
            // any other code shares straight to the mapped platform, e.g. "1" shares with code 2.
            if (StringUtils.isEmpty(fitPlatformCode) || transferPlatformCode(fitPlatformCode) == 0) {
                ShareManager.getInstance().showShareDialog(activity, shareData, shareCallback, null);
                ShareManager.getInstance().showLimitedLayout();
            }else {
                ShareHelper.getInstance().share(activity, transferPlatformCode(fitPlatformCode), shareData, shareCallback);
            }
        });
    }
}

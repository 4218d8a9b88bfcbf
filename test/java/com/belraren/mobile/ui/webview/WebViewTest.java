package com.belraren.mobile.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.ui.login.LoginActivity;
import com.belraren.mobile.ui.topic.TopicActivity;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A web page opens in WebViewActivity with the JavaScript bridge as window.android, and the
 * bridge's calls act: open a deep link, go to login, share, set the title action, close the page.
 */
@RunWith(ProgramRunner.Host.class)
@org.robolectric.annotation.Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class WebViewTest {

    @After
    public void tearDown() {
        // Closes the screens ProgramRunner started, so a test's screens don't carry over into the
        // next test.
        ProgramRunner.closeAll();
    }

    private WebViewActivity open(String url) {
        // The activity takes the page address from this extra, which the first test confirms by
        // checking the loaded URL.
        Intent intent = new Intent().putExtra("ordinal_url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private JsBridge bridgeOf(WebViewActivity activity) {
        WebView webView = activity.findViewById(R.id.web_view);
        // The shadow keeps interfaces by the name they were added under, and returns null if none
        // was added under WebViewActivity.JS_INTERFACE_NAME.
        return (JsBridge) shadowOf(webView).getJavascriptInterface(WebViewActivity.JS_INTERFACE_NAME);
    }

    @Test
    public void pageLoadsWithTheBridge() {
        WebViewActivity activity = open("https://example.com/page");
        WebView webView = activity.findViewById(R.id.web_view);
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());
        assertTrue(bridgeOf(activity) != null);
    }

    @Test
    public void bridgeOpensDeepLinkAndLogin() {
        WebViewActivity activity = open("https://example.com/page");
        JsBridge bridge = bridgeOf(activity);
        bridge.IMWeb2App_openDeeplink("moyin://topiccollection?topicID=42");
        // The started activity shows up only after the main looper runs, so the idle comes before
        // the check.
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity takes the intent off the queue, so the next check sees the login
        // start rather than this topic start again.
        assertEquals(TopicActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        bridge.IMWeb2App_toLoginPage();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bridgeSharesSetsTheTitleActionAndClosesThePage() throws Exception {
        // The page as a moyin://h5 link opens it; its script calls the bridge on the WebView's bridge thread.
        WebViewActivity activity = (WebViewActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(),
                "moyin://h5?url=https%3A%2F%2Fexample.com%2Fpage");
        JsBridge bridge = bridgeOf(activity);
        Thread script = new Thread(() -> bridge.IMWeb2App_share("Rules", "https://example.com/img.png", "https://example.com/page?a=1"));
        script.start();
        // Joining the thread before the idle means the share call has returned, and the dialog can
        // appear only from work posted to the main looper.
        script.join();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The share dialog for a web page hides the collect option.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_option_collect).getVisibility() == View.GONE);
        // Dismissing the dialog leaves no share dialog open for the title-action steps that
        // follow.
        ShadowDialog.getLatestDialog().dismiss();
        // The first argument is the action's text and the second the JavaScript function that a
        // tap runs, as "showRules()" shows below.
        bridge.IMWeb2App_showRightTitle("Rules", "showRules");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_right_action).getVisibility());
        com.belraren.mobile.testing.ScreenSupport.tap(activity.findViewById(R.id.web_right_action));
        assertEquals("showRules()", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastEvaluatedJavascript());
        bridge.IMWeb2App_closeWebPage();
        ShadowLooper.idleMainLooper();
        // closeWebPage finishes the activity once the main looper has run.
        assertTrue(activity.isFinishing());
    }
}

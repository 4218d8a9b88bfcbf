/*
 * Hosts a WebView that loads one URL from the intent, under an optional title bar whose title
 * follows the page's own title and whose right-hand button the page's script can set. Taps on
 * links that DeepLinkParser.isHttpLink rejects go to UriRouter instead of loading. Back steps
 * through the WebView's history before leaving, and onDestroy releases the bridge before it
 * destroys the WebView.
 */
package com.belraren.mobile.ui.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseActivity;
import com.belraren.shortvideo.R;

import app.util.DeepLinkParser;
import app.util.UriRouter;

/**
 * In-app web page. Extras: "ordinal_url" (the page), "EXPANDED_LAYOUT" (no title bar),
 * "advertise" (an ad page) and "login_type" (set when started for a result). The page talks to
 * the app through JsBridge, exposed to JavaScript as window.android; moyin:// links go to
 * UriRouter.
 */
public class WebViewActivity extends BaseActivity implements TitleBarCallback {
    /**
     * The bridge appears under this name as a global object in the page's JavaScript.
     */
    public static final String JS_INTERFACE_NAME = "android";

    private WebView webView;
    private TextView titleView;
    private TextView rightAction;
    private JsBridge jsBridge;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        String url = getIntent().getStringExtra("ordinal_url");
        boolean expanded = getIntent().getBooleanExtra("EXPANDED_LAYOUT", false);

        findViewById(R.id.web_title_bar).setVisibility(expanded ? View.GONE : View.VISIBLE);
        findViewById(R.id.web_back).setOnClickListener(v -> onBackPressed());
        titleView = findViewById(R.id.web_title);
        rightAction = findViewById(R.id.web_right_action);

        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // This activity is passed to the bridge, which the TitleBarCallback comment names as the
        // route script uses to set the right action.
        jsBridge = new JsBridge(this, url, webView, this);
        webView.addJavascriptInterface(jsBridge, JS_INTERFACE_NAME);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // Returning false lets the WebView load the link itself; any other link is routed
                // in-app, and returning true keeps the WebView from loading it.
                if (DeepLinkParser.isHttpLink(link, false)) {
                    return false;
                }
                UriRouter.open(WebViewActivity.this, link);
                return true;
            }
        });

        // With no URL the WebView stays blank rather than loading an empty address.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void setRightAction(String title, String callback) {
        rightAction.setText(title);
        rightAction.setVisibility(View.VISIBLE);
        // "()" is appended to the callback name and run as script, so the name must be a global
        // function that takes no arguments.
        rightAction.setOnClickListener(v -> webView.evaluateJavascript(callback + "()", null));
    }

    @Override
    public void clearRightAction() {
        rightAction.setText("");
        rightAction.setOnClickListener(null);
        rightAction.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The bridge is torn down first, while the WebView it was registered on still exists.
        if (jsBridge != null) {
            jsBridge.onDestroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}

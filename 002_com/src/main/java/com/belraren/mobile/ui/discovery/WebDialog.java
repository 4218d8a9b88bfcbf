/*
 * A dialog that shows one web page. The dialog is built through create, and the page is loaded and
 * shown only when display is called. The window is transparent and sized to a fraction of the
 * screen, and a tap outside it closes the dialog.
 */
package com.belraren.mobile.ui.discovery;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog over the discovery page that shows one web page (the ranking reward rules).
 */
public class WebDialog extends Dialog {
    private final String url;

    /**
     * The constructor is private, so callers must go through create.
     */
    private WebDialog(Context context, String url) {
        super(context);
        this.url = url;
    }

    public static WebDialog create(Context context, String url) {
        return new WebDialog(context, url);
    }

    /** Loads the page and shows the dialog; a missing URL shows nothing. */
    public void display() {
        // A null or empty URL returns before any view is built, so nothing is shown.
        if (url == null || url.isEmpty()) {
            return;
        }
        // The no-title feature has to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(getContext());
        // With a plain WebViewClient set, links open inside this view rather than being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The dialog takes 85% of the screen width and 60% of its height. For example, a
            // 1080×1920 screen gives a 918×1152 window.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
            int height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.6f);
            window.setLayout(width, height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
        webView.loadUrl(url);
        show();
    }
}

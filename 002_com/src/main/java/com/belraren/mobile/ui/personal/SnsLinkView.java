package com.belraren.mobile.ui.personal;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.UriRouter;

/**
 * The row of a user's social links on the personal page (Facebook, Instagram, YouTube, Lang): an
 * entry shows only when its link is set, and a tap opens the link.
 */
public class SnsLinkView extends LinearLayout {
    private final TextView fbView;
    private final TextView igView;
    private final TextView ytView;
    private final TextView langView;
    private String userId;

    public SnsLinkView(Context context) {
        this(context, null);
    }

    public SnsLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        fbView = addEntry("Facebook");
        igView = addEntry("Instagram");
        ytView = addEntry("YouTube");
        langView = addEntry("Lang");
    }

    private TextView addEntry(String label) {
        TextView view = new TextView(getContext());
        view.setText(label);
        view.setTextColor(0xFF222222);
        view.setPadding(0, 0, 24, 0);
        view.setVisibility(GONE);
        addView(view);
        return view;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setFbProfile(String url) {
        bind(fbView, url);
    }

    public void setIgProfile(String url) {
        bind(igView, url);
    }

    public void setYtProfile(String url) {
        bind(ytView, url);
    }

    /** The Lang id is shown as it is; it is no link. */
    public void setLangProfile(String langId) {
        langView.setText("Lang " + (langId == null ? "" : langId));
        langView.setVisibility(TextUtils.isEmpty(langId) ? GONE : VISIBLE);
    }

    private void bind(TextView view, String url) {
        if (TextUtils.isEmpty(url)) {
            view.setVisibility(GONE);
            view.setOnClickListener(null);
        } else {
            view.setVisibility(VISIBLE);
            view.setOnClickListener(v -> UriRouter.open(v.getContext(), url));
        }
    }
}

package com.belraren.mobile.ui.personal;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belraren.shortvideo.R;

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
        // the four entries fit in a 360 dp row, the first at the page's 16 dp margin
        setPadding(Math.round(12 * getResources().getDisplayMetrics().density), 0, 0, 0);
        fbView = addEntry("Facebook", R.drawable.ic_share_facebook);
        igView = addEntry("Instagram", R.drawable.ic_share_instagram);
        ytView = addEntry("YouTube", R.drawable.ic_sns_youtube);
        langView = addEntry("Lang", 0);
    }

    /** A link's entry is its word on its site's colour (a solid picture), white on it as on the page's dark background. */
    private TextView addEntry(String label, int background) {
        TextView view = new TextView(getContext());
        view.setText(label);
        int dp = Math.round(getResources().getDisplayMetrics().density);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(12);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(background);
        view.setPadding(8 * dp, 4 * dp, 8 * dp, 4 * dp);
        view.setVisibility(GONE);
        addView(view);
        ((LayoutParams) view.getLayoutParams()).setMargins(4 * dp, 4 * dp, 0, 4 * dp);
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

/*
 * Shows a popup built from an inflated layout at the width and height the caller gives. Tapping
 * its text or its close icon dismisses it, and touching outside dismisses it too.
 */
package com.belraren.mobile.ui.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belraren.shortvideo.R;

public class DiscoveryNoticePopup extends PopupWindow {

    private Context context;
    private View rootView;
    private TextView noticeText;
    private ImageView closeButton;

    /**
     * width and height go straight to setWidth and setHeight; MainActivity passes -2
     * (WRAP_CONTENT) so the content decides the size.
     */
    public DiscoveryNoticePopup(Context context, int width, int height) {

        super(context);
        this.context = context;
        initView(context, width, height);
    }

    private void initView(Context context, int width, int height) {
        rootView = LayoutInflater.from(context).inflate(R.layout.discovery_notice_pop_up_window, null);
        noticeText = (TextView)rootView.findViewById(R.id.discovery_notice_tv);
        closeButton = (ImageView)rootView.findViewById(R.id.discovery_notice_close);
        noticeText.setOnClickListener(v -> DiscoveryNoticePopup.this.dismiss());
        closeButton.setOnClickListener(v -> DiscoveryNoticePopup.this.dismiss());

        this.setWidth(width);
        this.setHeight(height);
        // Focusable lets the back key dismiss the popup before the activity sees it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // The empty ColorDrawable background, together with outside-touchable, is what lets
        // touches outside close the popup on some platform versions.
        this.setBackgroundDrawable(new ColorDrawable());
        this.setTouchable(true);
        this.setContentView(rootView);
    }

}

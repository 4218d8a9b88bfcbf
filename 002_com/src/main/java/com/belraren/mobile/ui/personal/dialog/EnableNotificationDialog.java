/*
 * Shows a centered, content-sized dialog over a dimmed background that either closes or, after
 * logging an analytics event, opens the system notification settings and closes.
 */
package com.belraren.mobile.ui.personal.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belraren.shortvideo.R;

import app.util.AppAnalytics;
import app.util.NavigationUtils;

public class EnableNotificationDialog extends Dialog {

    public EnableNotificationDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_enable_notification);
        // Runs after setContentView because setupWindow looks up the buttons in the inflated
        // layout.
        setupWindow(context);
    }

    private void setupWindow(Context context) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;

        window.setAttributes(layoutParams);
        // Dims what lies behind the dialog to 40%.
        window.setDimAmount(0.4f);

        findViewById(R.id.btn_dismiss_dialog_enable_notification).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_goto_notification_setting_page).setOnClickListener(v -> {
            AppAnalytics.logEvent("request_notify_with_follow_ok_click", (Bundle) null);
            // The constructor's context is captured here and used to launch the settings screen.
            NavigationUtils.openNotificationSettings(context);
            dismiss();
        });
    }

}

/*
 * Shows a content-sized dialog in the centre of the screen that asks the user to turn on
 * notifications. The okay button logs an analytics click event, opens the notification settings
 * screen through NavigationUtils with the constructor's context, and then dismisses; the next-time
 * button only dismisses.
 */
package com.belraren.mobile.ui.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belraren.shortvideo.R;

import app.util.AppAnalytics;
import app.util.NavigationUtils;

public class RequestNotificationDialog extends Dialog {

	public RequestNotificationDialog(Context context) {
		super(context, R.style.com_anim_dialog);

		setContentView(R.layout.dialog_request_notification);

		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			attributes.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			attributes.gravity = Gravity.CENTER;
			window.setAttributes(attributes);
		}

		// Runs after setContentView so that both buttons can be found in the inflated layout; a
		// missing view would make the setOnClickListener call throw.
		bindClickListeners(context);
	}

	private void bindClickListeners(Context context) {
		TextView okay = (TextView) findViewById(R.id.dialog_request_notification_1_okay);
		TextView nextTime = (TextView) findViewById(R.id.dialog_request_notification_1_next_time);

		okay.setOnClickListener(v -> {
			AppAnalytics.logEvent("request_notify_nologin_ok_click", (Bundle) null);
			NavigationUtils.openNotificationSettings(context);
			this.dismiss();
		});
		nextTime.setOnClickListener(v -> {
			this.dismiss();
		});
	}
}

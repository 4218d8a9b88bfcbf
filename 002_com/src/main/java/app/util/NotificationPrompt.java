/*
 * Shows the enable-notification dialog through one shared instance when the repository's session
 * manager permits, then asks that manager to postpone the prompt. showDialog returns without
 * showing anything for a null context, a non-Activity context, or an Activity that is finishing or
 * destroyed, since a dialog needs a live Activity window.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import com.belraren.mobile.ui.personal.dialog.EnableNotificationDialog;

import app.notification.NotificationProviders;

public class NotificationPrompt {
    private EnableNotificationDialog dialog;

    public static NotificationPrompt getInstance() {
        return NotificationPrompt.SingletonHolder.INSTANCE;
    }

    public void showDialog(Context context) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }
        // A fresh dialog replaces the field on every call, so isShowing is checked on the new,
        // not-yet-shown instance.
        dialog = new EnableNotificationDialog(context);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * postponeNotification runs even when showDialog returned without showing anything.
     */
    public void checkAndShow(Context context) {
        SessionManager sessionManager = NotificationProviders.getRepository();
        if(sessionManager.canShowPrompt()) {
            showDialog(context);
            sessionManager.postponeNotification();
        }
    }

    private static class SingletonHolder {
        private static NotificationPrompt INSTANCE = new NotificationPrompt();
    }

}

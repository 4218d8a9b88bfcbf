package com.belraren.mobile.ui.video;

import android.app.Dialog;

import androidx.core.app.NotificationManagerCompat;

import app.config.StorageConfig;
import app.pref.CommonPrefs;

/**
 * Decides when the player asks a user whose notifications are off to turn them on: once, after a
 * video has played to its end. It also keeps the prompt it shows, so the player can close it.
 */
public class RecordGuideController {
    private static final String KEY_REQUESTED = "notification_request_shown";
    private static final RecordGuideController INSTANCE = new RecordGuideController();

    private Dialog dialog;
    private int completedPlays;

    public static RecordGuideController getInstance() {
        return INSTANCE;
    }

    public boolean isNotificationDisabled() {
        return !NotificationManagerCompat.from(StorageConfig.getInstance().getContext()).areNotificationsEnabled();
    }

    /** True until the request was made once. */
    public boolean shouldRequestNotification() {
        return !CommonPrefs.getInstance().getBoolean(KEY_REQUESTED, false);
    }

    public void markRequested() {
        CommonPrefs.getInstance().putBoolean(KEY_REQUESTED, true);
    }

    public void resetCounter() {
        completedPlays = 0;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}

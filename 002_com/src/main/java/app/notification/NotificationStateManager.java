package app.notification;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import app.config.StorageConfig;
import app.pref.CommonPrefs;

/**
 * State of the "turn on notifications" prompts: the daily dialog (NotificationPrompt) and the
 * banner of the message page, which the user can close for good.
 */
public class NotificationStateManager {

    private static final String KEY_POSTPONED = "notification_prompt_postponed_";
    private static final String KEY_DISABLED_BY_USER = "notification_banner_disabled";

    private final CommonPrefs prefs = CommonPrefs.getInstance();

    public boolean isSystemNotificationEnabled() {
        Context context = StorageConfig.getInstance().getContext();
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * True while the system blocks the app's notifications, so the task that asks to turn them
     * on may be offered.
     */
    public boolean isSystemNotificationDisabled() {
        return !isSystemNotificationEnabled();
    }

    /**
     * The dialog shows at most once a local day.
     */
    public void postponeNotification() {
        prefs.putBoolean(CommonPrefs.appendDateSuffix(KEY_POSTPONED), true);
    }

    public boolean isPostponed() {
        return prefs.getBoolean(CommonPrefs.appendDateSuffix(KEY_POSTPONED), false);
    }

    public void disableByUser() {
        prefs.putBoolean(KEY_DISABLED_BY_USER, true);
    }

    public boolean isDisabledByUser() {
        return prefs.getBoolean(KEY_DISABLED_BY_USER, false);
    }
}

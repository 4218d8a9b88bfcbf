/*
 * Reports whether the user allows notifications for this app, using NotificationManagerCompat on
 * the context held by StorageConfig.
 */
package app.util;

import app.config.StorageConfig;

public class NotificationHelper {
    public static boolean isNotificationEnabled() {
        boolean enable;
        final androidx.core.app.NotificationManagerCompat notificationManagerCompat
                = androidx.core.app.NotificationManagerCompat.from(StorageConfig.getInstance().getContext());
        enable = notificationManagerCompat.areNotificationsEnabled();
        return enable;
    }
}

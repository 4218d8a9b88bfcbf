/*
 * Lazily creates one NotificationStateManager and one PushSettingManager, each under the class
 * lock, and keeps them for the life of the process; getRepository hands these same two instances,
 * with the UserSession instance, to SessionManager.getInstance.
 */
package app.notification;

import com.belraren.mobile.ui.login.UserSession;

import app.util.SessionManager;

/**
 * Process-wide instances of the notification and push-setting state.
 */
public class NotificationProviders {

    private static NotificationStateManager notificationStateManager;
    private static PushSettingManager pushSettingManager;

    public static synchronized NotificationStateManager getNotificationStateManager() {
        if (notificationStateManager == null) {
            notificationStateManager = new NotificationStateManager();
        }
        return notificationStateManager;
    }

    public static synchronized PushSettingManager getPushSettingManager() {
        if (pushSettingManager == null) {
            pushSettingManager = new PushSettingManager();
        }
        return pushSettingManager;
    }

    /**
     * This method isn't synchronized, but both getters it calls are, so neither manager is created
     * twice.
     */
    public static SessionManager getRepository() {
        return SessionManager.getInstance(getNotificationStateManager(), getPushSettingManager(),
                UserSession.getInstance());
    }
}

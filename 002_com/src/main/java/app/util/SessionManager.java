/*
 * Keeps one lazily created shared instance over a notification state manager, a push setting
 * manager and a user session, and forwards most calls to one of them. Its own logic only combines
 * their flags in canShowPrompt, canPostContent and isNotificationOrRecommendOff.
 */
package app.util;

import app.notification.NotificationStateManager;
import app.notification.PushSettingManager;
import com.belraren.mobile.ui.login.UserSession;

/**
 * One process-wide holder for three collaborators. A method that passes one call on is named
 * after what that call does.
 */
public class SessionManager {

    /**
     * Volatile so that a thread seeing it non-null outside the lock in getInstance also sees a
     * fully constructed object.
     */
    private volatile static SessionManager instance;

    private NotificationStateManager notificationStateManager;
    private PushSettingManager pushSettingManager;
    private UserSession userSession;

    private SessionManager(NotificationStateManager notificationStateManager, PushSettingManager pushSettingManager, UserSession userSession) {
        this.notificationStateManager = notificationStateManager;
        this.pushSettingManager = pushSettingManager;
        this.userSession = userSession;
    }

    /**
     * Only the first call's arguments are kept; once instance is set, later calls ignore theirs,
     * so passing a different UserSession still returns the object holding the first one.
     */
    public static SessionManager getInstance(NotificationStateManager notificationManager, PushSettingManager pushSettingManager, UserSession userSession) {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(notificationManager, pushSettingManager, userSession);
                }
            }
        }
        return instance;
    }

    public void resetRecommendFlags() {
        pushSettingManager.resetRecommendFlags();
    }

    public void initDefaultSettings() {
        pushSettingManager.initDefaultSettings();
    }

    public boolean isSystemNotificationDisabled() {
        return notificationStateManager.isSystemNotificationDisabled();
    }

    public boolean isRecommendReopened() {
        return pushSettingManager.isRecommendReopened();
    }

    public boolean isTaskResultSent() {
        return pushSettingManager.isTaskResultSent();
    }

    public boolean isRecommendTaskRunning() {
        return pushSettingManager.isRecommendTaskRunning();
    }

    public void postponeNotification() {
        notificationStateManager.postponeNotification();
    }

    public void disableNotificationByUser() {
        notificationStateManager.disableByUser();
    }

    public void markRecommendTaskStopped() {
        pushSettingManager.setRecommendTaskRunning(false);
    }

    public void markRecommendTaskRunning() {
        pushSettingManager.setRecommendTaskRunning(true);
    }

    /**
     * True only when system notifications are not enabled and the prompt is not postponed; if
     * notifications are enabled, it returns false without reading the postponed flag.
     */
    public boolean canShowPrompt() {
        if (notificationStateManager.isSystemNotificationEnabled()) {
            return false;
        }
        return !notificationStateManager.isPostponed();
    }

    /**
     * Needs all three: logged in, system notifications not enabled, and not disabled by the user.
     * A logged-out session returns false without reading notification state.
     */
    public boolean canPostContent() {
        if (!userSession.isLoggedIn()) {
            return false;
        }
        if (notificationStateManager.isSystemNotificationEnabled()) {
            return false;
        }
        return !notificationStateManager.isDisabledByUser();
    }

    /**
     * Reads the system notification flag from pushSettingManager, whereas canShowPrompt reads it
     * from notificationStateManager, so the two sources can disagree.
     */
    public boolean isNotificationOrRecommendOff() {
        return !pushSettingManager.isSystemNotificationEnabled() || !pushSettingManager.isRecommendEnabled();
    }

    public void applyRecommendState() {
        pushSettingManager.applyRecommendState();
    }

    @androidx.annotation.VisibleForTesting
    public void releaseInstance() {
        instance = null;
    }
}

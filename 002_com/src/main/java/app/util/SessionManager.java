package app.util;

import app.notification.NotificationStateManager;
import app.notification.PushSettingManager;
import com.belraren.mobile.ui.login.UserSession;

/**
 * One process-wide holder for three collaborators. Method names do not describe the calls they
 * delegate to, so read each body before relying on a name.
 */
public class SessionManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private volatile static SessionManager instance;

    private NotificationStateManager featureGate;
    private PushSettingManager sessionController;
    private UserSession loginState;

    private SessionManager(NotificationStateManager featureGate, PushSettingManager sessionController, UserSession loginState) {
        this.featureGate = featureGate;
        this.sessionController = sessionController;
        this.loginState = loginState;
    }

    /**
     * The arguments are used only when no instance exists yet. Later calls return the first
     * instance and ignore what they pass.
     */
    public static SessionManager getInstance(NotificationStateManager notificationManager, PushSettingManager pushSettingManager, UserSession userExpertActManager) {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager(notificationManager, pushSettingManager, userExpertActManager);
                }
            }
        }
        return instance;
    }

    public void startSession() {
        sessionController.resetRecommendFlags();
    }

    public void endSession() {
        sessionController.initDefaultSettings();
    }

    /**
     * The result is the push-allowed state of the notification manager, not a launch count.
     */
    public boolean isFirstLaunch() {
        return featureGate.isPushAllowed();
    }

    public boolean isSessionValid() {
        return sessionController.isRecommendReopened();
    }

    public boolean hasPendingState() {
        return sessionController.isTaskResultSent();
    }

    public boolean isRestricted() {
        return sessionController.isRecommendTaskRunning();
    }

    public void clearCache() {
        featureGate.postponeNotification();
    }

    public void clearLocalData() {
        featureGate.disableByUser();
    }

    public void disableSync() {
        sessionController.setRecommendTaskRunning(false);
    }

    public void enableSync() {
        sessionController.setRecommendTaskRunning(true);
    }

    /**
     * True only when system notifications are off and no postponement is recorded.
     */
    public boolean canShowPrompt() {
        if (featureGate.isSystemNotificationEnabled()) {
            return false;
        }
        return !featureGate.isPostponed();
    }

    /**
     * Login is checked first, so a logged-out user gets false no matter the notification state.
     */
    public boolean canPostContent() {
        if (!loginState.isLoggedIn()) {
            return false;
        }
        if (featureGate.isSystemNotificationEnabled()) {
            return false;
        }
        return !featureGate.isDisabledByUser();
    }

    /**
     * True when either the system notification or the recommend setting is off.
     */
    public boolean needsVerification() {
        return !sessionController.isSystemNotificationEnabled() || !sessionController.isRecommendEnabled();
    }

    public void refreshSession() {
        sessionController.applyRecommendState();
    }

    /**
     * Clears the shared reference without locking. The next getInstance builds a new instance from
     * that call's arguments. Callers holding the old one keep its old collaborators.
     */
    @androidx.annotation.VisibleForTesting
    public void releaseInstance() {
        instance = null;
    }
}

/*
 * Forwards app events to two analytics SDKs: AppsFlyer for install, start, register and login
 * tracking, and Firebase Analytics for named events with string parameters. A static map holds the
 * start type and device id. setupEventValues fills that map, and the same map is sent with both
 * StartApp and NewRegister. Firebase is created lazily on the first logEvent, and
 * EventParamsBuilder gathers flags into a Bundle that send passes on.
 */
package app.util;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.config.StorageConfig;
import app.log.DeviceUtils;
import app.log.LogUtils;
import com.belraren.mobile.ui.login.UserSession;

import java.util.HashMap;

public class AppAnalytics {


    private static final String TAG = "AppAnalytics";
    public static FirebaseAnalytics firebaseAnalytics;

    /**
     * Guards setAppsFlyerStartApp so StartApp is tracked once per process; nothing resets it.
     */
    private static boolean initialized = false;

    /**
     * Values for the "start" key; START_NONE is used when no caller supplied a start type before
     * StartApp.
     */
    public static final String START_NONE = "0";
    public static final String START_FIRST = "1";
    public static final String START_RESTART = "2";

    /**
     * Shared by StartApp and NewRegister, so the start type and device id set for startup are also
     * reported with registration.
     */
    private static HashMap<String, Object> eventValues = new HashMap<>();


    public static void initAppsFlyer(Application app) {
        LogUtils.logVerbose(TAG, "initAppsFlyer");
        com.appsflyer.AppsFlyerLib.getInstance().enableUninstallTracking("YOUR_APPSFLYER_PROJECT_ID");
        com.appsflyer.AppsFlyerLib.getInstance().startTracking(app, "YOUR_APPSFLYER_DEV_KEY");
        com.appsflyer.AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getDeviceId2());
    }

    public static void setAppsFlyerRegister(Context context) {
        LogUtils.logVerbose(TAG, "setAppsFlyerRegister");
        com.appsflyer.AppsFlyerLib.getInstance().trackEvent(context, "NewRegister", eventValues);
    }

    public static void setAppsFlyerStartApp(Context context) {
        LogUtils.logVerbose(TAG, "setAppsFlyerStartApp");
        if (initialized) {
            return;
        }
        initialized = true;
        // Defaults are filled only when the map is empty, so an earlier setupEventValues call
        // keeps its start type.
        if (eventValues.isEmpty()) {
            setupEventValues(START_NONE, DeviceUtils.getDeviceId2());
        }
        com.appsflyer.AppsFlyerLib.getInstance().trackEvent(context, "StartApp", eventValues);
    }

    public static void setupEventValues(String first, String deviceId) {
        LogUtils.logVerbose(TAG, "setupEventValues");
        eventValues.put("start", first);
        eventValues.put("deviceID", deviceId);
    }

    public static void setAppsFlyerCustomerId(String userId) {
        LogUtils.logVerbose(TAG, "setAppsFlyerCustomerID");
        com.appsflyer.AppsFlyerLib.getInstance().setCustomerUserId(userId);
    }

    public static void setAppsFlyerLogin(Context context) {
        LogUtils.logVerbose(TAG, "setAppsFlyerLogin");
        // Login carries no extra values, unlike StartApp and NewRegister.
        com.appsflyer.AppsFlyerLib.getInstance().trackEvent(context, "Login", null);
    }

    public static void updateServerUninstallToken(Context context, String refreshedToken) {
        LogUtils.logVerbose(TAG, "updateServerUninstallToken");
        com.appsflyer.AppsFlyerLib.getInstance().updateServerUninstallToken(context, refreshedToken);
    }

    public static void initFirebaseAnalytics() {
        LogUtils.logVerbose(TAG, "initFirebaseAnalytics");
        firebaseAnalytics = FirebaseAnalytics.getInstance(StorageConfig.getInstance().getContext());
        // The user id is attached only if the user is logged in when init runs. Init runs again
        // only while the instance is null, so a later login is not picked up here.
        if (UserSession.getInstance().isLoggedIn()) {
            firebaseAnalytics.setUserId(UserSession.getInstance().getUserId());
        }
    }

    public static void logEvent(String eventName, Bundle params) {
        if (firebaseAnalytics == null) {
            initFirebaseAnalytics();
        }
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent(eventName, params);
        }
    }

    public static class EventParamsBuilder {

        /**
         * Created on the first with... call; if none was called, send passes a null bundle and the
         * event goes out without parameters.
         */
        Bundle bundle = null;

        private Bundle getBundle() {
            if (bundle == null) {
                bundle = new Bundle();
            }
            return bundle;
        }

        public EventParamsBuilder withImid(String imId) {
            getBundle().putString("imid", imId);
            return this;
        }

        public EventParamsBuilder withLoginState(boolean isLogin) {
            // Booleans are sent as the strings "1" and "0", not as Bundle booleans.
            getBundle().putString("islogin", isLogin ? "1" : "0");
            return this;
        }

        public EventParamsBuilder withOpenState(boolean isOpen) {
            getBundle().putString("isopen", isOpen ? "1" : "0");
            return this;
        }

        public EventParamsBuilder withOwnerState(boolean isOwner) {
            getBundle().putString("isowner", isOwner ? "1" : "0");
            return this;
        }

        public EventParamsBuilder withNewUserState(boolean isNew) {
            getBundle().putString("isnew", isNew ? "1" : "0");
            return this;
        }

        public EventParamsBuilder withSuccess(boolean success) {
            getBundle().putString("success", success ? "1" : "0");
            return this;
        }

        public EventParamsBuilder withFollow(boolean isFollow) {
            getBundle().putString("isfollow", isFollow ? "1" : "0");
            return this;
        }

        public EventParamsBuilder withTab(String tab) {
            getBundle().putString("tab", tab);
            return this;
        }

        public EventParamsBuilder withNewFlag(boolean isNew) {
            getBundle().putString("new", isNew ? "1" : "0");
            return this;
        }

        public void send(final String event) {
            // Each call logs the same bundle, so a builder can be sent again or extended between
            // sends.
            AppAnalytics.logEvent(event, bundle);
        }
    }

}

/*
 * Handles Firebase token refreshes. It marks push registration as done in preferences and fetches
 * the new token. When the token is non-empty and a user is logged in, it reports the token through
 * PushTokenRetryManager and registers it with PushProviderClient. Every refresh, including one
 * with an empty token, is also sent to Analytics.
 */
package com.belraren.mobile.push;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import app.log.LogUtils;
import com.belraren.library.prefs.AppPreferences;
import com.belraren.mobile.analytics.Analytics;
import com.belraren.mobile.ui.login.LoginManager;

public class FCMTokenService extends FirebaseInstanceIdService {

    private String logTag = FCMTokenService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        AppPreferences.getInstance().putBoolean("push_notification_registered", true);

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        updateFcmToken(refreshedToken);
    }

    private void updateFcmToken(String refreshedToken) {
        LogUtils.d(logTag, String.format("updateFCMToken(%s)", refreshedToken));
        if (!TextUtils.isEmpty(refreshedToken)) {
            if (LoginManager.getInstance().isLoggedIn()) {
                // 1 is the same value RetryUpdatePushTokenService uses when its intent carries no
                // push_type.
                PushTokenRetryManager.getInstance().updateToken(refreshedToken, 1);

                registerTokenWithProvider(refreshedToken);
            }
        } else {
            LogUtils.e(logTag, "refreshedToken is null or empty!");
        }

        Analytics.trackPushToken(this, refreshedToken);
    }

    private void registerTokenWithProvider(String token) {
        PushProviderClient client = PushProviderClient.create(getApplicationContext());
        client.setEnabled(true);
        // Only the first ten characters go into the log event; a token shorter than ten characters
        // makes substring throw StringIndexOutOfBoundsException.
        String truncateToken = token.substring(0, 10);
        String desc = String.format("onTokenRefresh + %s", truncateToken);
        client.logEvent(desc, "", true);
        String deviceId = FirebaseInstanceId.getInstance().getId();
        client.setDeviceId(deviceId);
        AppPreferences.getInstance().putString("push_notification_provider", "fcm");
        client.setToken(token);
        // Resetting the counter to zero lets RegisterPushService keep taking the FCM path, which
        // it leaves only once the count exceeds 3.
        AppPreferences.getInstance().putInt("push_notification_register_push_provider_retry_count", 0);
    }
}

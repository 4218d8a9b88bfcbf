/*
 * Chooses a push provider on a background IntentService. When Google Play services reports SUCCESS
 * and the stored FCM registration retry count is at most 3, it starts FCMResetService and stops
 * the GeTui PushManager. Otherwise it initializes GeTui through registerPushProvider. That method
 * then checks whether the Google sign-in activity resolves: if it does, FCM register and update
 * retries are scheduled; if not, both retry counters in AppPreferences are zeroed.
 */
package com.belraren.mobile.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.igexin.sdk.PushManager;
import app.log.LogUtils;
import com.belraren.library.prefs.AppPreferences;

public class RegisterPushService extends IntentService {

    public static final String LOG_TAG = RegisterPushService.class.getSimpleName();

    private static final String gmsSignInActivityName = "com.google.android.gms.signin.activity.SignInActivity";

    public RegisterPushService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.e(LOG_TAG, "onHandleIntent()");

        Context context = getApplicationContext();
        int connectionResult = getGmsConnectionResult(context);
        boolean isGMSExist = isGmsSignInAvailable(context.getPackageManager());
        boolean isGMSResolvableError = GoogleApiAvailability.getInstance().isUserResolvableError(connectionResult);

        LogUtils.e(LOG_TAG, String.format("connectionResult = %s, isUserResolvableError = %s, isGMSExist='%s'",
                connectionResult, isGMSResolvableError, isGMSExist));

        if (connectionResult == ConnectionResult.SUCCESS) {
            int retryCount = AppPreferences.getInstance().getInt(
                    "push_notification_register_push_provider_retry_count");

            // Example: a stored count of 4 takes this branch, while a count of 3 or less resets
            // FCM. FCMTokenService sets the count back to 0 after registering a token.
            if (retryCount > 3) {
                LogUtils.d(LOG_TAG, "Retry over 3 times for FCM, change use of GeTui push service.");

                registerPushProvider(context, isGMSExist, connectionResult);
            } else {
                LogUtils.d(LOG_TAG, "delete FCM token and register.");
                try {
                    // Starts the FCM reset and stops GeTui so only FCM stays active. If
                    // startService throws IllegalStateException, GeTui is not stopped and the
                    // fallback provider is registered instead.
                    Intent intentFcmReset = new Intent(context, FCMResetService.class);
                    startService(intentFcmReset);
                    PushManager.getInstance().stopService(context);
                } catch (IllegalStateException e) {
                    LogUtils.e(LOG_TAG, "FCM reset service could not start, register fallback provider.");
                    registerPushProvider(context, isGMSExist, connectionResult);
                }
            }
        } else {
            registerPushProvider(context, isGMSExist, connectionResult);
        }
    }

    /**
     * Returns a ConnectionResult code such as SUCCESS. The code is also passed to
     * isUserResolvableError, whose result only feeds the log line.
     */
    public int getGmsConnectionResult(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /**
     * Checks whether the Google sign-in activity of Google Play services can be resolved.
     */
    private boolean isGmsSignInAvailable(PackageManager pm) {
        Intent intent = new Intent();
        intent.setClassName("com.google.android.gms", gmsSignInActivityName);
        // A non-null result means some activity matched this explicit component, so both the Play
        // services package and that activity are installed.
        return pm.resolveActivity(intent, 131072) != null;
    }

    private void registerPushProvider(Context context, boolean isGMSExist, int connectionResult) {
        PushManager pushManager = PushManager.getInstance();

        // Read only for the log line; the initialization below runs whether or not GeTui is
        // already on.
        boolean isGeTuiTurnedOn = pushManager.isPushTurnedOn(context);
        LogUtils.e(LOG_TAG, String.format("register with GeTui, isGeTuiTurnedOn = %s", isGeTuiTurnedOn));

        // GeTui is initialized on every call here, so falling back to it does not depend on the
        // retry branch below.
        pushManager.initialize(context, GTPushService.class);
        pushManager.registerPushIntentService(context, GTPushIntentService.class);

        // With the sign-in activity present, GeTui runs and PushRetryScheduler is asked to retry
        // both FCM registration and token update. Without it, the counters are cleared and no
        // retry is scheduled.
        if (isGMSExist) {
            LogUtils.e(LOG_TAG, String.format("Retry for register with FCM while error code is %s", connectionResult));
            PushRetryScheduler.getInstance().scheduleRegisterRetry(context);
            PushRetryScheduler.getInstance().scheduleUpdateRetry(context);
        } else { //GeTui: clear retry counts
            AppPreferences.getInstance().putInt
                    ("push_notification_register_push_provider_retry_count", 0);
            AppPreferences.getInstance().putInt
                    ("push_notification_update_push_token_retry_count", 0);
        }
    }
}

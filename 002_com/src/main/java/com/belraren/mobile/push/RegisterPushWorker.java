/*
 * WorkManager job that picks a push provider and starts its registration. Without network it fails
 * at once. When Play Services are unavailable or Google sign-in is not possible, GeTui is
 * initialized. Otherwise FCM is tried through FCMResetService until the stored retry count exceeds
 * 3, and after that GeTui takes over.
 */
package com.belraren.mobile.push;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.igexin.sdk.PushManager;

import app.pref.CommonPrefs;
import app.log.LogUtils;
import app.log.NetworkUtils;
import app.util.GooglePlayServicesHelper;

public class RegisterPushWorker extends Worker {

    private String TAG = RegisterPushWorker.class.getSimpleName();

    /**
     * Written in doWork before registerWithGeTui reads it, so the helper must not be called before
     * that assignment.
     */
    private boolean gmsExists;

    public RegisterPushWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Starts the GeTui SDK with its service and intent-service classes. When Google services are
     * present, GeTui is only a fallback, so an FCM retry is still scheduled; without them, both
     * retry counters return to zero.
     */
    private void registerWithGeTui(Context context, int connectionResult) {
        PushManager manager = PushManager.getInstance();
        boolean isGeTuiTurnedOn = manager.isPushTurnedOn(context);
        LogUtils.error(TAG, String.format("register with GeTui, isGeTuiTurnedOn = %s", isGeTuiTurnedOn));
        manager.initialize(context, GTPushService.class);
        manager.registerPushIntentService(context, GTPushIntentService.class);

        if (gmsExists) {
            LogUtils.error(TAG, String.format("Retry for register with FCM while error code is %s", connectionResult));
            RetryScheduler.getInstance().scheduleRegisterPushProviderRetry();
        } else {
            CommonPrefs.getInstance().putInt("push_notification_register_push_provider_retry_count", 0);
            CommonPrefs.getInstance().putInt("push_notification_update_push_token_retry_count", 0);
        }
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Context context = getApplicationContext();

        if (!NetworkUtils.isNetworkConnected(getApplicationContext())) {
            return ListenableWorker.Result.failure();
        }

        int connectionResult = GooglePlayServicesHelper.getPlayServicesStatus(context);
        boolean isPlayServicesAvailable = GooglePlayServicesHelper.isPlayServicesAvailable(context);
        boolean isUserResolvableError = GooglePlayServicesHelper.isResolvableError(connectionResult);
        gmsExists = GooglePlayServicesHelper.canSignInWithGoogle(context);

        LogUtils.error(TAG, String.format("connectionResult = %s, isUserResolvableError = %s, isGMSExist='%s'",
                connectionResult,
                isUserResolvableError,
                gmsExists));


        if (!isPlayServicesAvailable || !gmsExists) {
            registerWithGeTui(context, connectionResult);
        } else {
            int maxRetryCount = CommonPrefs.getInstance().getInt("push_notification_register_push_provider_retry_count");
            // The count is read fresh on each run: values 0 to 3 still try FCM, and 4 or more
            // switch to GeTui.
            if (maxRetryCount > 3) {
                LogUtils.debug(TAG, "Retry over 3 times for FCM, change use of GeTui push service.");
                registerWithGeTui(context, connectionResult);
            } else {
                LogUtils.debug(TAG, "delete FCM token and register.");
                try {
                    // Android 8 and later throw IllegalStateException when startService is called
                    // from the background. In that case the work is retried later.
                    context.startService(new Intent(context, FCMResetService.class));
                } catch (IllegalStateException ignore) {
                    // retry() lets WorkManager run the job again with its backoff instead of
                    // reporting failure.
                    return ListenableWorker.Result.retry();
                }
            }
        }

        // Success only means a registration was started; the token itself arrives later in
        // FCMService or GTPushIntentService.
        return ListenableWorker.Result.success();
    }
}

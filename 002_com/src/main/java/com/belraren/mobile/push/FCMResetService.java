/*
 * Decides whether the stored push registration is stale and, if so, wipes it. A registration
 * counts as stale when the intent carries the "logout" flag, when the PushInfoEditor session is
 * not valid, or when the Firebase instance id is older than one day. Any exception during the
 * check schedules a provider-registration retry through RetryScheduler.
 */
package com.belraren.mobile.push;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import app.log.LogUtils;

import java.util.concurrent.TimeUnit;

public class FCMResetService extends IntentService {

    public static final String TAG = FCMResetService.class.getSimpleName();

    public FCMResetService() {
        super(TAG);
    }

    /**
     * False when there is no application context, no editor instance, or the editor reports itself
     * invalid.
     */
    private boolean isSessionValid() {
        return getApplicationContext() != null
                && PushInfoEditor.getInstance(getApplicationContext()) != null
                && PushInfoEditor.getInstance(getApplicationContext()).isValid();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            FirebaseInstanceId firebaseInstance = FirebaseInstanceId.getInstance();
            long lastGenerateRefreshTokenTime = firebaseInstance.getCreationTime();
            long currentTimeMillis = System.currentTimeMillis();
            // The limit is one day: a token created 25 hours ago gives 90,000,000 ms, which is
            // above 86,400,000, so it is reset.
            long hoursInMillis = TimeUnit.DAYS.toMillis(1);

            boolean isLoginRequest = intent.getBooleanExtra("logout", false);
            boolean isSessionValid = isSessionValid();

            if (isLoginRequest
                    || !isSessionValid
                    || (currentTimeMillis - lastGenerateRefreshTokenTime) > hoursInMillis) {
                LogUtils.debug(TAG, "onHandleIntent() FCM token is out of date, refreshToken");
                // When the logout flag is set, the Firebase instance id is kept and only the
                // locally stored values are cleared.
                if (!isLoginRequest) {
                    firebaseInstance.deleteInstanceId();
                }
                PushInfoEditor preference = PushInfoEditor.getInstance(this.getApplicationContext());
                preference.setRegistered(false);
                preference.setInstanceId(null);
                preference.setPushToken(null);
                preference.setUuid(null);
            }

        } catch (Exception e) {
            LogUtils.error(TAG, String.format("onHandleIntent() Exception=%s", e.toString()));
            RetryScheduler.getInstance().scheduleRegisterPushProviderRetry();
        }
    }
}

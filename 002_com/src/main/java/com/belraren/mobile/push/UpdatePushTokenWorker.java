/*
 * WorkManager job that forwards a push id and push type from its input data to
 * PushRegistrar.changePushId.
 */
package com.belraren.mobile.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.log.LogUtils;
import app.log.StringUtils;

public class UpdatePushTokenWorker extends Worker {
    public static final String KEY_PUSH_ID = "push_id";
    public static final String KEY_PUSH_TYPE = "push_type";
    private String TAG = UpdatePushTokenWorker.class.getSimpleName();

    public UpdatePushTokenWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        // -1 marks a missing type; the types used elsewhere are 1 for FCM and 0 for GeTui.
        int pushType = getInputData().getInt(KEY_PUSH_TYPE, -1);
        String pushId = getInputData().getString(KEY_PUSH_ID);

        LogUtils.debug(TAG, "pushType: " + pushType + ", pushId: " + pushId);

        // A missing type or an empty id returns failure, which WorkManager does not retry.
        if(pushType == -1 || StringUtils.isEmpty(pushId)){
            LogUtils.error(TAG, "UpdatePushTokenWorker error");
            return ListenableWorker.Result.failure();
        }

        // There is no error path here: once changePushId returns, the work is reported as
        // successful.
        PushRegistrar.getInstance().changePushId(pushId, pushType);
        return ListenableWorker.Result.success();
    }
}

/*
 * Bound service that, when bound, reads a push token and type from the intent and forwards them to
 * PushRegistrar.changePushId. It returns no binder, so clients get no interface back.
 */
package com.belraren.mobile.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import app.log.LogUtils;

public class RetryUpdatePushTokenService extends Service {

    private String logTag = RetryUpdatePushTokenService.class.getSimpleName();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(logTag, String.format("onBind() intent=%s", JSON.toJSONString(intent)));
        if (intent == null) {
            LogUtils.e(logTag, "onBind() intent is null, return!");
            return null;
        }

        // A missing push_type defaults to 1; a missing push_id is passed on as null.
        int pushType = intent.getIntExtra("push_type", 1);
        String token = intent.getStringExtra("push_id");

        PushRegistrar.getInstance().changePushId(token, pushType);

        return null;
    }
}

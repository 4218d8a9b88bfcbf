/*
 * Turns a raw push payload into a shown notification. The JSON string is parsed into a
 * PushMessageBody, a NotificationFactory builds a notification from it, and that notification is
 * displayed with a request code from a shared counter. A payload that fails to parse is logged and
 * dropped.
 */
package com.belraren.mobile.push;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import com.belraren.mobile.push.notification.impl.NotificationFactory;

import app.log.LogUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class PushMessageDispatcher {
    private static final String TAG = "PushMessageDispatcher";

    /**
     * Shared by all calls and threads; it starts at 1000, so the first dispatch uses 1001 and the
     * next 1002, giving each notification in a process its own request code.
     */
    private static AtomicInteger requestCounter = new AtomicInteger(1000);

    public static void dispatch(Context context, String data) {
        PushMessageBody messageBody;
        try {
            messageBody = JSON.parseObject(data, PushMessageBody.class);
        } catch (Exception e) {
            LogUtils.logWtf(TAG, e.getMessage());
            return;
        }
        final int requestCode = requestCounter.addAndGet(1);
        NotificationFactory factory = new NotificationFactory();
        factory.create(messageBody).display(context, requestCode);
    }
}

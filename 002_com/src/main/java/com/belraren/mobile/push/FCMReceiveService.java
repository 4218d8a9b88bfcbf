/*
 * Receives Firebase Cloud Messaging pushes, copies a fixed set of data keys into a JSON object and
 * hands its string form to PushMessageDispatcher with the application context. Messages without a
 * data map or sender are logged and dropped.
 */
package com.belraren.mobile.push;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import app.log.LogUtils;

import java.util.Map;

public class FCMReceiveService extends FirebaseMessagingService {

    private String logTag = FCMReceiveService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null && remoteMessage.getData() != null && remoteMessage.getFrom() != null) {
            LogUtils.d(logTag, String.format("onMessageReceived: from:'%s', msg_id:'%s', type:'%s', data:'%s'",
                    remoteMessage.getFrom(), remoteMessage.getMessageId(), remoteMessage.getMessageType(),
                    remoteMessage.getData()));
        } else {
            LogUtils.e(logTag, "remoteMessage is null or unrecognized content! ignore it");
            return;
        }

        try {
            String from = remoteMessage.getFrom();
            LogUtils.d(logTag, "From: " + from);

            // Keys absent from the data map are stored as null. "type" is parsed to an int, so a
            // missing or non-numeric value throws; the catch below logs it and nothing is
            // dispatched.
            Map<String, String> kv = remoteMessage.getData();
            JSONObject data = new JSONObject();
            data.put("title", kv.get("title"));
            data.put("content", kv.get("content"));
            data.put("type", Integer.parseInt(kv.get("type")));
            data.put("recording_id", kv.get("recording_id"));
            data.put("song_id", kv.get("song_id"));
            data.put("topic_id", kv.get("topic_id"));
            data.put("link", kv.get("link"));
            data.put("deeplink_url", kv.get("deeplink_url"));

            LogUtils.d(logTag, "data:: " + data.toJSONString());
            // Reached only if every put above succeeded.
            PushMessageDispatcher.dispatch(getApplicationContext(), data.toString());
        } catch (Exception e) {
            LogUtils.e(logTag, e.toString());
        }
        // Logged for every message that passed the null check, whether or not dispatch succeeded.
        LogUtils.d(logTag, "FCM onMessageReceived");
    }
}

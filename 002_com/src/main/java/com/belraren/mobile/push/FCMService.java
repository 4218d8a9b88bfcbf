/*
 * Firebase messaging service with two duties: token refresh and incoming data messages. A new
 * token sets the registered flag and subscribes topics. For a logged-in user it also sends the
 * token to PushRegistrar with push type 1 and stores it through PushInfoEditor and CommonPrefs. An
 * incoming message has its data map copied key by key into a JSON object, and
 * PushMessageDispatcher.dispatch then receives that object as a string.
 */
package com.belraren.mobile.push;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belraren.mobile.ui.login.UserSession;

import app.pref.CommonPrefs;
import app.log.LogUtils;
import app.util.AppAnalytics;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {

    private String logTag = FCMService.class.getSimpleName();

    private void updateFcmToken(String refreshedToken) {
        LogUtils.debug(logTag, String.format("updateFCMToken(%s)", refreshedToken));

        // An empty or null token is only logged, but the uninstall-token update below still runs
        // with that value.
        if (TextUtils.isEmpty(refreshedToken)) {
            LogUtils.error(logTag, "refreshedToken is null or empty!");
        } else {
            PushRegistrar.getInstance().subscribeTopics();
            // Topics are subscribed whether or not anyone is logged in; the token is sent to the
            // server and stored only for a logged-in session.
            if (UserSession.getInstance().isLoggedIn()) {
                PushRegistrar.getInstance().changePushId(refreshedToken, 1);
                persistToken(refreshedToken);
            }
        }

        AppAnalytics.updateServerUninstallToken(FCMService.this, refreshedToken);
    }

    /**
     * Records the token as registered and resets the provider retry counter to zero, so
     * RegisterPushWorker counts FCM attempts again from the start. Precondition: the token has at
     * least ten characters, since the logged event takes its first ten.
     */
    private void persistToken(String refreshedToken) {
        PushInfoEditor preference = PushInfoEditor.getInstance(getApplicationContext());
        preference.setRegistered(true);
        preference.recordEvent(String.format("onTokenRefresh + %s", refreshedToken.substring(0, 10)), "", true);
        preference.setInstanceId(FirebaseInstanceId.getInstance().getId());
        // The provider name "fcm" marks which push service owns the stored token;
        // GTPushIntentService writes "getui" under the same key.
        CommonPrefs.getInstance().putString("push_notification_provider", "fcm");
        preference.setPushToken(refreshedToken);
        CommonPrefs.getInstance().putInt("push_notification_register_push_provider_retry_count", 0);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message without data or sender is dropped before any parsing.
        if (remoteMessage == null || remoteMessage.getData() == null || remoteMessage.getFrom() == null) {
            LogUtils.error(logTag, "remoteMessage is null or unrecognized content! ignore it");
            return;
        }

        LogUtils.debug(logTag, String.format("onMessageReceived: from:'%s', msg_id:'%s', type:'%s', data:'%s'", remoteMessage.getFrom(), remoteMessage.getMessageId(), remoteMessage.getMessageType(), remoteMessage.getData()));

        try {
            LogUtils.debug(logTag, "From: " + remoteMessage.getFrom());
            Map<String, String> data = remoteMessage.getData();
            JSONObject json = new JSONObject();
            json.put("title", data.get("title"));
            json.put("content", data.get("content"));
            // type must be a decimal integer; a missing or non-numeric value throws
            // NumberFormatException, which is caught below, and the message is not dispatched.
            json.put("type", Integer.parseInt(data.get("type")));
            json.put("recording_id", data.get("recording_id"));
            json.put("song_id", data.get("song_id"));
            json.put("topic_id", data.get("topic_id"));
            json.put("link", data.get("link"));
            json.put("deeplink_url", data.get("deeplink_url"));
            json.put("image", data.get("image"));
            json.put("image_big", data.get("image_big"));
            json.put("push_id", data.get("push_id"));
            json.put("title_prefix", data.get("title_prefix"));
            json.put("bonus_amount", data.get("bonus_amount"));
            json.put("bonus_type", data.get("bonus_type"));

            json.put("notification_id", data.get("notification_id"));
            json.put("user_id", data.get("user_id"));
            json.put("avatar", data.get("avatar"));
            json.put("is_followed", data.get("is_followed"));
            json.put("nick_name", data.get("nick_name"));

            LogUtils.debug(logTag, "data:: " + json.toJSONString());
            PushMessageDispatcher.dispatch(getApplicationContext(), json.toString());
        } catch (Exception ex) {
            LogUtils.error(logTag, ex.toString());
        }

        LogUtils.debug(logTag, "FCM onMessageReceived");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The flag is set before the token is checked, so it becomes true even when token is empty.
        CommonPrefs.getInstance().putBoolean("push_notification_registered", true);
        updateFcmToken(token);
    }
}

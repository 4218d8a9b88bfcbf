/*
 * Receives callbacks from the GeTui push SDK. For a logged-in user, a new client id is sent to
 * PushRegistrar with push type 0 and stored as the push token with provider "getui"; tags and
 * topics are updated in every case. Transmitted messages are acknowledged to the SDK, and their
 * payload text goes to PushMessageDispatcher.dispatch, the same entry point FCMService uses.
 * Command results for set-tag and feedback are only logged.
 */
package com.belraren.mobile.push;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.belraren.mobile.ui.login.UserSession;

import app.pref.CommonPrefs;
import app.log.LogUtils;

public class GTPushIntentService extends GTIntentService {

    public static final String TAG = GTPushIntentService.class.getName();

    /**
     * Counterpart of FCMService.persistToken without the instance id: it marks the registration,
     * stores the client id as the token and resets the provider retry counter to zero. The client
     * id must be at least ten characters long because the logged event uses its first ten.
     */
    private void saveClientId(String clientid) {
        PushInfoEditor preference = PushInfoEditor.getInstance(getApplicationContext());
        preference.setRegistered(true);
        preference.recordEvent(String.format("onReceiveClientId + %s", clientid.substring(0, 10)), "", true);
        CommonPrefs.getInstance().putString("push_notification_provider", "getui");
        preference.setPushToken(clientid);
        CommonPrefs.getInstance().putInt("push_notification_register_push_provider_retry_count", 0);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtils.debug(TAG, "onReceiveClientId -> clientid = " + clientid);
        if (UserSession.getInstance().isLoggedIn()) {
            // Push type 0 identifies this provider to PushRegistrar, while FCM tokens go in with
            // type 1.
            PushRegistrar.getInstance().changePushId(clientid, 0);
            saveClientId(clientid);
        }
        // Runs even when nobody is logged in, so tags and topics follow every new client id.
        PushRegistrar.getInstance().updateTagsAndTopics();
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtils.debug(TAG, "onReceiveCommandResult -> " + cmdMessage);
        // Only the two action codes below are handled; every other command result is just logged
        // above.
        int action = cmdMessage.getAction();
        // set-tag result
        if (action == 10009) {
            // The casts rely on the SDK sending the matching subclass for each action code.
            handleSetTagResult((SetTagCmdMessage) cmdMessage);
        // feedback result
        } else if (action == 10006) {
            handleFeedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appId = msg.getAppid();
        String taskId = msg.getTaskId();
        String messageId = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkgName = msg.getPkgName();
        String cid = msg.getClientId();

        // Acknowledges receipt to the SDK before the payload is processed; a failed
        // acknowledgement is only logged and does not stop dispatch.
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001);
        LogUtils.debug(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));
        LogUtils.debug(TAG, "onReceiveMessageData -> " + "appid = " + appId + "\ntaskid = " + taskId + "\nmessageid = " + messageId + "\npkg = "
                + pkgName + "\ncid = " + cid);

        if (payload == null) {
            LogUtils.debug(TAG, "receiver payload = null");
        } else {
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String data = new String(payload);
            LogUtils.debug(TAG, "receiver payload = " + data);

            PushMessageDispatcher.dispatch(context, data);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtils.debug(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtils.debug(TAG, "onReceiveServicePid -> " + pid);
    }

    private void handleSetTagResult(SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();
        LogUtils.debug(TAG, "settag result sn = " + sn + ", code = " + code);
    }

    private void handleFeedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appId = feedbackCmdMsg.getAppid();
        String taskId = feedbackCmdMsg.getTaskId();
        String actionId = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        LogUtils.debug(TAG, "onReceiveCommandResult -> " + "appid = " + appId + "\ntaskid = " + taskId + "\nactionid = " + actionId + "\nresult = " + result
                + "\ncid = " + cid + "\ntimestamp = " + timestamp);
    }
}

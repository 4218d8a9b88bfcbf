/*
 * Keeps no values itself: every getter and setter goes straight to CommonPrefs.getInstance(), so a
 * value written through one caller is what any later read returns. The string setters go through
 * put, where null removes the key, so a cleared value reads back as the getter default null.
 * isValid joins the registered flag with a non-empty token.
 */
package com.belraren.mobile.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import app.log.LogUtils;
import app.pref.CommonPrefs;

/**
 * The stored push registration: registered flag, provider, token, instance id, device uuid and the
 * id of the pending work request, kept in CommonPrefs under the push_notification_* keys that the
 * push services and workers read.
 */
public class PushInfoEditor {

    private static final String TAG = "PushInfoEditor";
    private static final String KEY_TOKEN = "push_notification_token";
    private static final String KEY_INSTANCE_ID = "push_notification_instance_id";
    private static final String KEY_UUID = "push_notification_uuid";
    private static final String KEY_WORK_REQUEST_ID = "push_notification_work_request_id";

    /**
     * volatile so the double-checked lock in getInstance never hands another thread a half-built
     * object.
     */
    private static volatile PushInfoEditor instance;

    private PushInfoEditor() {
    }

    public static PushInfoEditor getInstance(Context context) {
        if (instance == null) {
            synchronized (PushInfoEditor.class) {
                if (instance == null) {
                    instance = new PushInfoEditor();
                }
            }
        }
        return instance;
    }

    /**
     * Another name for getInstance, returning the same instance.
     */
    public static PushInfoEditor from(Context context) {
        return getInstance(context);
    }

    private CommonPrefs prefs() {
        return CommonPrefs.getInstance();
    }

    public void setRegistered(boolean registered) {
        prefs().putBoolean(PushConstants.PUSH_NOTIFICATION_REGISTERED_KEY, registered);
    }

    public boolean isRegistered() {
        return prefs().getBoolean(PushConstants.PUSH_NOTIFICATION_REGISTERED_KEY, false);
    }

    public void setProvider(String provider) {
        put(PushConstants.PUSH_PROVIDER_KEY, provider);
    }

    public String getProvider() {
        return prefs().getString(PushConstants.PUSH_PROVIDER_KEY, null);
    }

    public void setPushToken(String token) {
        put(KEY_TOKEN, token);
    }

    public String getPushToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public void setInstanceId(String instanceId) {
        put(KEY_INSTANCE_ID, instanceId);
    }

    /**
     * A null uuid removes the stored value instead of storing the text null.
     */
    public void setUuid(UUID uuid) {
        put(KEY_UUID, uuid == null ? null : uuid.toString());
    }

    public void setWorkRequestId(String workRequestId) {
        put(KEY_WORK_REQUEST_ID, workRequestId);
    }

    /**
     * A registration is valid when it is marked registered and holds a token.
     */
    public boolean isValid() {
        // For example, registered true with token "" gives false; TextUtils.isEmpty treats null
        // and empty alike.
        return isRegistered() && !TextUtils.isEmpty(getPushToken());
    }

    public void recordEvent(String event, String detail, boolean success) {
        log(event, detail, success);
    }

    public void log(String event, String detail, boolean success) {
        // Event register, detail ok and success true log as "register ok success=true"; the line
        // goes to LogUtils.logDebug and nothing is written to the prefs.
        LogUtils.logDebug(TAG, String.format("%s %s success=%s", event, detail, success));
    }

    private void put(String key, String value) {
        if (value == null) {
            prefs().remove(key);
        } else {
            prefs().putString(key, value);
        }
    }
}

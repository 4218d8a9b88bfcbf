package app.notification;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.personal.PushSetting;
import com.belraren.mobile.model.personal.PushSettingInfo;
import com.belraren.mobile.ui.setting.SettingApi;

import app.config.StorageConfig;
import app.net.RetrofitClient;
import app.pref.CommonPrefs;

import io.reactivex.Observable;

/**
 * The local copy of the user's push settings (one int per kind, 1 = on, kept under the server's
 * field names) and the flags of the "turn on recommend pushes" task.
 */
public class PushSettingManager {

    private static final String KEY_PREFIX = "push_setting_";
    private static final String KEY_TASK_RUNNING = "push_recommend_task_running";
    private static final String KEY_REOPENED = "push_recommend_reopened";
    private static final String KEY_RESULT_SENT = "push_recommend_result_sent";

    /**
     * Server field names, in the order of the PUSH constants of PushSettingInfo (0 to 8).
     */
    private static final String[] FIELDS = {"enable_push", "like_push", "comment_push", "followed_push",
            "follower_push", "system_recommend_push", "follower_message_push", "stranger_message_push",
            "official_message_push"};

    private final CommonPrefs prefs = CommonPrefs.getInstance();

    public Observable<GeneralResponse<PushSettingInfo>> fetchPushSettings() {
        return RetrofitClient.getRetrofit().create(SettingApi.class).getPushSetting();
    }

    /**
     * Sends one kind to the server; the local copy changes only when the server accepts it.
     */
    public Observable<GeneralResponse<Object>> updatePushSetting(final int key, final boolean enabled) {
        JSONObject params = new JSONObject();
        params.put(FIELDS[key], enabled ? 1 : 0);
        return RetrofitClient.getRetrofit().create(SettingApi.class).updatePushSetting(params)
                .doOnNext(response -> {
                    if (response.isSuccess()) {
                        setPushEnabled(key, enabled);
                    }
                });
    }

    public void syncFromServer(PushSetting setting) {
        int[] values = {setting.enable_push, setting.like_push, setting.comment_push, setting.followed_push,
                setting.follower_push, setting.system_recommend_push, setting.follower_message_push,
                setting.stranger_message_push, setting.official_message_push};
        for (int i = 0; i < FIELDS.length; i++) {
            prefs.putInt(KEY_PREFIX + FIELDS[i], values[i]);
        }
    }

    /**
     * A kind never synced counts as on (the server's default).
     */
    public boolean isPushEnabled(int key) {
        return prefs.getIntWithDefault(KEY_PREFIX + FIELDS[key], 1) != 0;
    }

    private void setPushEnabled(int key, boolean enabled) {
        prefs.putInt(KEY_PREFIX + FIELDS[key], enabled ? 1 : 0);
    }

    public boolean isSystemNotificationEnabled() {
        Context context = StorageConfig.getInstance().getContext();
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Recommend pushes arrive only while both the global switch and the recommend kind are on.
     */
    public boolean isRecommendEnabled() {
        return isPushEnabled(PushSettingInfo.PUSH) && isPushEnabled(PushSettingInfo.PUSH_RECOMMEND);
    }

    public boolean isRecommendTaskRunning() {
        return prefs.getBoolean(KEY_TASK_RUNNING, false);
    }

    public void setRecommendTaskRunning(boolean running) {
        prefs.putBoolean(KEY_TASK_RUNNING, running);
    }

    public boolean isRecommendReopened() {
        return prefs.getBoolean(KEY_REOPENED, false);
    }

    public boolean isTaskResultSent() {
        return prefs.getBoolean(KEY_RESULT_SENT, false);
    }

    /**
     * Records whether recommend pushes now reach the user. Once they were already on at the
     * previous check, the task result counts as sent.
     */
    public void applyRecommendState() {
        boolean reopened = isSystemNotificationEnabled() && isRecommendEnabled();
        prefs.putBoolean(KEY_RESULT_SENT, reopened && isRecommendReopened());
        prefs.putBoolean(KEY_REOPENED, reopened);
    }

    public void resetRecommendFlags() {
        prefs.putBoolean(KEY_REOPENED, false);
        prefs.putBoolean(KEY_RESULT_SENT, false);
    }

    /**
     * Back to a fresh task: not running, nothing recorded.
     */
    public void initDefaultSettings() {
        setRecommendTaskRunning(false);
        resetRecommendFlags();
    }

    /**
     * On sign-out: the next user starts from the server's settings.
     */
    public void clear() {
        for (String field : FIELDS) {
            prefs.remove(KEY_PREFIX + field);
        }
        initDefaultSettings();
    }
}

/*
 * Manages the device's push registration with the igexin PushManager and Firebase Messaging
 * through a lazily created singleton. Tag and topic names combine the environment, guest or user
 * status and, for users, gender. changePushId sends the push id to the server through PersonalApi,
 * gated by a counter kept in CommonPrefs. On success it marks the id updated and zeroes the stored
 * retry counters. On failure it clears stored push info and, for logged-in users, logs and
 * schedules another attempt through RetryScheduler, while scheduleRetryWorker queues
 * RegisterPushWorker to run once a network is connected.
 */
package com.belraren.mobile.push;

import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.belraren.library.env.EnvUriManager;
import com.belraren.library.env.EnvUriSetting;
import com.belraren.mobile.ui.LangApplication;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.personal.PersonalApi;

import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.config.StorageConfig;
import app.pref.CommonPrefs;

public class PushRegistrar {

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a reference to a partly built instance.
     */
    private static volatile PushRegistrar instance;

    /**
     * Set to true when the server accepts a push id and cleared by resetPushIdFlag.
     */
    private boolean pushIdUpdated;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static PushRegistrar getInstance(){
        if (instance == null) {
            synchronized (PushRegistrar.class) {
                if (instance == null) {
                    instance = new PushRegistrar();
                }
            }
        }
        return instance;
    }

    /**
     * 若超过固定次数，不再重试
     *
     * @return 是否继续重试
     */
    private boolean tryConsumeBindRetry() {
        // Attempts pass while the stored count is at most MAX_RETRY_COUNT; starting from 0, counts
        // 0 through 5 are accepted and bumped, so six calls proceed before a count of 6 makes this
        // return false.
        final int retryCount = CommonPrefs.getInstance().getInt(
                CommonPrefs.appendDateSuffix(PushConstants.BIND_CLIENT_KEY));
        if (retryCount > PushConstants.MAX_RETRY_COUNT) {
            return false;
        }
        CommonPrefs.getInstance().putInt(
                CommonPrefs.appendDateSuffix(PushConstants.BIND_CLIENT_KEY), retryCount + 1);
        return true;
    }

    /**
     * Clears all four stored push fields, so that after a failed server update the device looks
     * unregistered.
     */
    private void resetPushInfo() {
        final PushInfoEditor editor = PushInfoEditor.from(StorageConfig.getInstance().getContext());
        editor.setRegistered(false);
        editor.setPushToken(null);
        editor.setProvider(null);
        editor.setWorkRequestId(null);
    }

    /**
     * Tags the igexin client with the topic for the current login state: the guest name when
     * logged out and the gendered user name when logged in. The third argument is the current time
     * in milliseconds as a string.
     */
    public void updateTagsAndTopics() {
        final String pushInfoStr = buildTopicName(!UserSession.getInstance().isLoggedIn());
        final Tag tag = new Tag();
        tag.setName(pushInfoStr);
        Tag[] tags = {tag};
        PushManager.getInstance().setTag(LangApplication.getInstance().getBaseContext(), tags, System.currentTimeMillis() + "");

        // Unsubscribes Firebase from both the user and guest names, so no topic subscription made
        // by this class remains until subscribeTopics runs again.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(buildTopicName(false));
        FirebaseMessaging.getInstance().unsubscribeFromTopic(buildTopicName(true));
    }

    public void resetPushIdFlag() {
        this.pushIdUpdated = false;
    }
    /**
     * 启动联网后执行的重试Worker任务
     */
    public void scheduleRetryWorker() {
        // REPLACE under a fixed unique name keeps at most one pending RegisterPushWorker;
        // scheduling again replaces the queued request, and the constraint holds it until a
        // network is connected.
        WorkManager.getInstance().enqueueUniqueWork(
                "retry_worker_tag",
                ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(RegisterPushWorker.class).setConstraints(
                        new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build());
    }

    /**
     * 订阅/取消订阅 推送标签
     */
    public void subscribeTopics() {
        final String guestTopic = buildTopicName(true);
        final String userTopic = buildTopicName(false);
        // The guest topic is subscribed when logged out, the gendered topic when logged in, and
        // the other topic is unsubscribed.
        if (UserSession.getInstance().isLoggedIn()) {
            FirebaseMessaging.getInstance().subscribeToTopic(userTopic);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(guestTopic);
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic(guestTopic);
            FirebaseMessaging.getInstance().unsubscribeFromTopic(userTopic);
        }
    }

    /**
     * Example: a logged-in user with gender 2 in PRODUCT gives "prod_notice_android_female", and a
     * guest in DEV gives "dev_notice_android_guest". Any gender other than 1 or 2 gets "_neutral",
     * and guest names never read the gender.
     */
    private String buildTopicName(boolean isGuest) {
        final String base = isGuest ? "notice_android_guest" : "notice_android";
        String postFix = "";
        if (!isGuest){
            int gender = UserSession.getInstance().getGender();
            switch (gender){
                case 1:
                    postFix += "_male";
                    break;
                case 2:
                    postFix += "_female";
                    break;
                default:
                    postFix += "_neutral";
            }
        }
        String normalizedTopic;
        // Any setting other than the four compared below, including null, falls through to the
        // unknown_env_ prefix.
        EnvUriSetting envSetting = EnvUriManager.getInstance().getUriSetting();
        if (envSetting == EnvUriSetting.DEV){
            normalizedTopic = "dev_" + base + postFix;
        } else  if (envSetting == EnvUriSetting.PRODUCT){
            normalizedTopic = "prod_" + base + postFix;
        } else  if (envSetting == EnvUriSetting.TEST){
            normalizedTopic = "test_" + base + postFix;
        } else  if (envSetting == EnvUriSetting.STAGING){
            normalizedTopic = "stage_" + base + postFix;
        } else {
            normalizedTopic = "unknown_env_" + base + postFix;
        }
        return normalizedTopic;
    }

    /**
     * Every call uses up one bind retry before contacting the server, whether or not the update
     * later succeeds. Both arguments are sent to updateClientStat and are passed unchanged to
     * RetryScheduler on failure.
     */
    public void changePushId(final String topicPayloadValue, final int emptyPushIdRetryCount) {
        if (!tryConsumeBindRetry()) {
            return;
        }

        RetrofitClient.getRetrofit()
                .create(PersonalApi.class)
                .updateClientStat(topicPayloadValue, emptyPushIdRetryCount)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver() {
                    @Override
                    public void onFailure(Throwable e) {
                        // Push info is cleared for every user, but only logged-in users get a log
                        // entry and a scheduled retry. Any exception raised here is swallowed, so
                        // the error path cannot throw.
                        try {
                            resetPushInfo();
                            if (UserSession.getInstance().isLoggedIn()) {
                                final String logValue = String.format("changePushId.onFailure(retMsg=%s) retry + %s", Log.getStackTraceString(e), emptyPushIdRetryCount);
                                PushInfoEditor.from(StorageConfig.getInstance().getContext()).log(logValue, "", false);
                                RetryScheduler.getInstance().scheduleUpdatePushTokenRetry(StorageConfig.getInstance().getContext(), emptyPushIdRetryCount, topicPayloadValue);
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void handleValue(Object pushId) {
                        // The server value is cast to String, so a value of any other type throws
                        // ClassCastException here.
                        onPushIdSaved((String) pushId);
                    }

                    public void onPushIdSaved(String pushId) {
                        // Zeroing both counters gives later registration and token updates a fresh
                        // retry budget; the date-suffixed bind counter is left as it is.
                        pushIdUpdated = true;
                        CommonPrefs.getInstance().putInt(PushConstants.UPDATE_PUSH_TOKEN_RETRY_COUNT_KEY, 0);
                        CommonPrefs.getInstance().putInt(PushConstants.REGISTER_PUSH_RETRY_COUNT_KEY, 0);
                    }

                    @Override
                    public void notifyError(String retMsg) {
                        // Follows the same steps as onFailure, but logs the server's message
                        // instead of a stack trace.
                        try {
                            resetPushInfo();
                            if (UserSession.getInstance().isLoggedIn()) {
                                final String logValue = String.format("changePushId.onError(retMsg=%s) retry + %s", retMsg, emptyPushIdRetryCount);
                                PushInfoEditor.from(StorageConfig.getInstance().getContext()).log(logValue, "", false);
                                RetryScheduler.getInstance().scheduleUpdatePushTokenRetry(StorageConfig.getInstance().getContext(), emptyPushIdRetryCount, topicPayloadValue);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
    }
}

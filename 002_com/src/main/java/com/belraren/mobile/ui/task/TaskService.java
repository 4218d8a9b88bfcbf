/*
 * Exposes the task screen's server calls as methods over a Retrofit TaskApi built in the
 * constructor. Most methods wrap the TaskApi call in BaseRepository.request, which returns an
 * ApiObservable, and the CompositeDisposable passed in goes to BaseRepository. getTaskCompletable
 * instead returns the raw Completable from enableNotification, and markTaskNotificationSent only
 * writes a local preference.
 */
package com.belraren.mobile.ui.task;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.arch.ApiObservable;
import com.belraren.mobile.arch.BaseRepository;
import com.belraren.mobile.model.personal.DailyViewInfo;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.personal.WalletSummary;
import com.belraren.mobile.model.reward.SignInData;
import com.belraren.mobile.model.task.AwardInfo;
import com.belraren.mobile.model.task.BannerInfo;
import com.belraren.mobile.model.task.InviterInfo;
import com.belraren.mobile.model.task.SignInInfo;
import com.belraren.mobile.model.task.TaskInfo;
import com.belraren.mobile.model.task.TreasureBoxInfo;
import com.belraren.mobile.model.task.TwentyEightTaskInfo;
import com.belraren.mobile.model.task.VideoWatchNum;
import com.belraren.mobile.ui.login.UserSession;

import app.net.RetrofitClient;
import app.pref.CommonPrefs;

import io.reactivex.Completable;

public class TaskService extends BaseRepository {

    private TaskApi api;

    public TaskService(io.reactivex.disposables.CompositeDisposable disposable) {
        super(disposable);
        api = RetrofitClient.getRetrofit().create(TaskApi.class);
    }

    /**
     * Forwards param to TaskApi.claimInviterReward and wraps the result.
     */
    public ApiObservable<InviterInfo> getInviterInfo(JSONObject param) {
        return request(api.claimInviterReward(param));
    }

    public ApiObservable<SignInInfo> getSignInInfo() {
        return request(api.signInDaily());
    }

    /**
     * Not passed through request, so none of the ApiObservable handling applies to it.
     */
    public Completable getTaskCompletable() {
        return api.enableNotification();
    }
    public ApiObservable<BannerInfo> getBanners() {
        // Requests banners with a fixed type argument of 7.
        return request(api.getBannerByType(7));
    }

    public ApiObservable<String> getTaskNotice() {
        return request(api.getFriendship());
    }

    public ApiObservable<SignInData> getSignInData() {
        return request(api.getDailySignIn());
    }

    public ApiObservable<TaskInfo> getTasks() {
        return request(api.getTaskList());
    }

    public ApiObservable<TreasureBoxInfo> getTreasureBox() {
        return request(api.getTreasureBox());
    }

    public ApiObservable<DailyViewInfo> getDailyView() {
        return request(api.getDailyViewInfo());
    }

    public ApiObservable<UserInfo> getUserInfo() {
        // Reads the user id from UserSession on each call, so it follows whichever user is signed
        // in at that moment.
        return request(api.getUserProfile(UserSession.getInstance().getUserId()));
    }

    public ApiObservable<WalletSummary> getWalletSummary() {
        return request(api.getAccountSummary());
    }

    public ApiObservable<VideoWatchNum> getVideoWatchNum() {
        return request(api.getWatchLog());
    }

    /**
     * Sets a flag in CommonPrefs under a fixed key; no request is made.
     */
    public void markTaskNotificationSent() {
        CommonPrefs.getInstance().putBoolean("IS_NOTIFICATION_TASK_COMPLETE_RESULT_SENT", true);
    }

    public ApiObservable<TwentyEightTaskInfo> getTwentyEightTasks() {
        return request(api.getTwentyEightTask());
    }

    public ApiObservable<AwardInfo> getAwardInfo(JSONObject param) {
        // Forwards param to TaskApi.claimAchievementAward and wraps the result.
        return request(api.claimAchievementAward(param));
    }
}

/*
 * Provides static entry points that apply session start and end side effects across many app
 * singletons. resumeSession turns push on, schedules the push registration retry worker, then
 * refreshes the profile. logout turns push off, starts FCMResetService with a "logout" flag, and
 * resets or clears unread counts, follow caches, web storage, avatar upload, ad frequency, sign-in
 * and rocket state, the push socket, chats and club roles. It does not itself clear UserSession's
 * login data. refreshUserInfo pulls the current user's profile from the server and merges it into
 * UserSession.
 */
package com.belraren.mobile.ui.login;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebStorage;

import com.igexin.sdk.PushManager;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.push.FCMResetService;
import com.belraren.mobile.push.PushRegistrar;
import com.belraren.mobile.ui.PushSocketManager;
import com.belraren.mobile.ui.club.ClubRoleCache;
import com.belraren.mobile.ui.chat.manager.ChatManager;
import com.belraren.mobile.ui.follow.FollowCache;
import com.belraren.mobile.ui.follow.StaticFollowCache;
import com.belraren.mobile.ui.message.UnreadManager;
import com.belraren.mobile.ui.personal.PersonalApi;
import com.belraren.mobile.ui.profile.AvatarUploader;
import com.belraren.mobile.ui.rocket.wheel.signin.RocketWheelManager;
import com.belraren.mobile.ui.rocketsend.DailySignInManager;
import com.belraren.mobile.ui.rocketsend.RocketSendManager;
import com.belraren.mobile.ui.rocketsend.RocketState;
import com.belraren.mobile.ui.video.AdFrequencyController;

import app.config.StorageConfig;
import app.network.download.SchedulerTransformers;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;

public class SessionHelper {
    public static void resumeSession() {
        Context context = StorageConfig.getInstance().getContext();
        PushManager.getInstance().turnOnPush(context);
        // Push is turned on before scheduling the retry worker, and the profile refresh runs last;
        // the refresh is skipped inside refreshUserInfo when nobody is logged in.
        PushRegistrar.getInstance().scheduleRetryWorker();
        refreshUserInfo();
    }

    public static void logout() {
        Context context = StorageConfig.getInstance().getContext();
        PushManager.getInstance().turnOffPush(context);
        Intent intent = new Intent(context, FCMResetService.class);
        // The boolean extra tells the started service that this start comes from a logout.
        intent.putExtra("logout", true);
        context.startService(intent);
        UnreadManager.getInstance().reset();
        StaticFollowCache.clear();
        FollowCache.getInstance().clear();
        // Removes all WebView web storage, such as localStorage and databases, so web pages cannot
        // see data from the previous account.
        WebStorage.getInstance().deleteAllData();
        AvatarUploader.getInstance().cancelProcess();
        AdFrequencyController.getInstance().reset();
        DailySignInManager.getInstance().reset();
        RocketWheelManager.getInstance().reset();
        RocketState.getInstance().reset();
        RocketSendManager.getInstance().reset();
        PushSocketManager.getInstance().disconnect();
        ChatManager.getInstance().clearAll();
        ClubRoleCache.INSTANCE.clear();
    }

    /**
     * Returns at once when logged out. Otherwise it requests the profile for the current user id
     * on the schedulers from singleSchedulers. Both server errors and transport failures are
     * ignored, so a failed refresh leaves the stored user unchanged.
     */
    public static void refreshUserInfo() {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }
        String userId = UserSession.getInstance().getUserId();
        RetrofitClient.getRetrofit()
                .create(PersonalApi.class)
                .getUserProfile(userId)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<UserInfo>() {
                    @Override
                    public void handleValue(UserInfo value) {
                        // The counter snapshot is taken before updateUser overwrites the counts,
                        // so it keeps the pre-refresh values. cachePersonalData writes only when
                        // no snapshot exists yet.
                        UserSession.getInstance().cachePersonalData();
                        // updateUser drops this value unless its user_id matches the logged-in
                        // user and the user is still logged in when the response arrives.
                        UserSession.getInstance().updateUser(value);
                        AvatarUploader.getInstance().syncAvatar(value.avatar);
                    }

                    @Override
                    public void notifyError(String msg) {

                    }

                    @Override
                    public void onFailure(Throwable throwable) {

                    }
                });
    }
}

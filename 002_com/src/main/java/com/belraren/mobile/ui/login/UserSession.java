/*
 * Holds the logged-in user's LoginData for the whole process. The data is loaded once from
 * CommonPrefs when getInstance is first called and is saved back as fastjson JSON whenever it
 * changes. Each getter reads a field of loginData.user and falls back to a fixed default when
 * there is no login data or no user. The defaults vary by getter: empty strings, 0, 1, true, false
 * or null. setLoginData stores or clears the data together with separate "User-ID" and
 * "User-Token" entries, while the mutators edit the in-memory user and rewrite the whole JSON. A
 * separate entry holds a one-time snapshot of profile counters, written by cachePersonalData.
 */
package com.belraren.mobile.ui.login;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.belraren.mobile.model.login.LoginData;
import com.belraren.mobile.model.personal.AnimationPersonalData;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.push.PushRegistrar;

import app.log.DateUtils;
import app.log.StringUtils;
import app.pref.CommonPrefs;

import java.util.List;

/**
 * 用户数据
 */
public class UserSession {
    private static final String LOGIN_DATA_KEY = "login_data";
    private static final String ANIMATION_DATA_KEY = "animation_personal_data";
    private static final String LOGIN_TIME_KEY = "login_time";

    /**
     * Null when nothing was stored, when the stored JSON failed to parse, or after
     * setLoginData(null); every getter except setMobile checks for this.
     */
    private LoginData loginData;

    /**
     * The holder class is initialized by the JVM on the first getInstance call, so the constructor
     * reads preferences exactly once and is thread-safe.
     */
    public static UserSession getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public UserInfo getUser() {
        if (loginData != null && loginData.user != null) {
            return loginData.user;
        } else {
            return null;
        }
    }

    public String getUserId() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.user_id;
        } else {
            return "";
        }
    }

    public String getYtUrl() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.yt_url;
        } else {
            return "";
        }
    }

    public boolean isDefaultSignature() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.default_signature;
        } else {
            return false;
        }
    }

    /**
     * True whenever the key is absent from prefs; saveLoginTime, called by setLoginData with a
     * user, is what writes it.
     */
    public boolean isLoginTimeMissing() {
        return !CommonPrefs.getInstance().contains(LOGIN_TIME_KEY);
    }

    public boolean hasHairDiscolor() {
        if (loginData != null && loginData.user != null && loginData.user.admin_permission != null) {
            // Only the value 1 grants the permission; any other number, or a missing
            // admin_permission, gives false.
            return loginData.user.admin_permission.hair_discolor == 1;
        }
        return false;
    }

    public boolean isStrangerMessageEnabled() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.enable_stranger_message;
        }
        return true;
    }

    public boolean isTopicRecordingTail() {
        if (loginData != null && loginData.user != null && loginData.user.admin_permission != null) {
            return loginData.user.admin_permission.topic_recording_tail == 1;
        }
        return false;
    }

    public boolean isFirstLogin() {
        return loginData != null && loginData.user != null && loginData.isFirstLogin;
    }

    public int getImAdmin() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.im_admin;
        }
        return 0;
    }

    public boolean isInWatermarkWhitelist() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.in_watermark_whitelist == 1;
        }
        return false;
    }

    /**
     * All three values must be present. Because clearToken nulls only the token, a user can be
     * logged out here while getters still return that user's profile fields.
     */
    public boolean isLoggedIn() {
        return loginData != null && loginData.user != null && loginData.token != null;
    }

    /**
     * Whether create_time counts as before or after the fixed date is decided by
     * DateUtils.isParsedDateBefore; the result also requires gender to equal 0.
     */
    public boolean isCreatedOn20190621Female() {
        if (loginData != null && loginData.user != null) {
            return DateUtils.isParsedDateBefore("2019-6-21", loginData.user.create_time)
                    && loginData.user.gender == 0;
        }
        return false;
    }

    public boolean isCreatedOn20190718() {
        if (loginData != null && loginData.user != null) {
            return DateUtils.isParsedDateBefore("2019-7-18", loginData.user.create_time);
        }
        return false;
    }

    public boolean isLikeVisible() {
        if (loginData != null && loginData.user != null) {
            // hide_like 0 means likes are visible and any other value hides them; with no user,
            // likes count as visible.
            return loginData.user.hide_like == 0;
        }
        return true;
    }

    public boolean isLunarAward() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.lunar_award;
        }
        return false;
    }

    public void clearAward() {
        if (loginData != null && loginData.user != null) {
            // Clears the award only in memory; the stored JSON is not rewritten here.
            loginData.user.award = null;
        }
    }

    public void clearAnimationCache() {
        CommonPrefs.getInstance().remove(ANIMATION_DATA_KEY);
    }

    /**
     * Writes only when no snapshot is stored yet, so the first snapshot survives later profile
     * refreshes until clearAnimationCache removes it. It copies the current user's like, follower,
     * rocket, star and followee counts.
     */
    public void cachePersonalData() {
        AnimationPersonalData data = getCachedPersonalData();
        if (data != null) {
            return;
        }
        UserInfo userInfo = UserSession.getInstance().getUser();
        data = new AnimationPersonalData();
        data.like = userInfo.total_recording_like_count;
        data.fans = userInfo.follower_count;
        data.rocket = userInfo.total_rocket_count;
        data.star = userInfo.total_star_count;
        data.followee = userInfo.followee_count;
        CommonPrefs.getInstance().setString(ANIMATION_DATA_KEY, JSON.toJSONString(data));
    }

    public void saveLoginTime() {
        // Stores the current epoch time in milliseconds as decimal text.
        CommonPrefs.getInstance().putString(LOGIN_TIME_KEY, Long.toString(System.currentTimeMillis()));
    }

    /**
     * A LoginData whose user is null is treated like null: memory and all three pref entries are
     * cleared. With a user present, the token is saved even if it is null.
     */
    public void setLoginData(LoginData loginData) {
        if (loginData != null && loginData.user != null) {
            this.loginData = loginData;
            // record the login time
            saveLoginTime();
            // save login_data, user-id, user-token
            CommonPrefs.getInstance().putString(LOGIN_DATA_KEY, JSON.toJSONString(loginData));
            CommonPrefs.getInstance().putString("User-ID", loginData.user.user_id);
            CommonPrefs.getInstance().putString("User-Token", loginData.token);
        } else {
            this.loginData = null;
            CommonPrefs.getInstance().remove(LOGIN_DATA_KEY);
            CommonPrefs.getInstance().remove("User-ID");
            CommonPrefs.getInstance().remove("User-Token");
        }
    }

    public boolean isPushEnabled() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.enable_push;
        }
        return true;
    }

    private UserSession() {
        String loginDataJson = CommonPrefs.getInstance().getStringOrEmpty(LOGIN_DATA_KEY);
        if (!TextUtils.isEmpty(loginDataJson)) {
            try {
                loginData = JSON.parseObject(loginDataJson, LoginData.class);
                // An award stored in the JSON is dropped on load, so getAward returns null after a
                // restart until new login data supplies one.
                clearAward();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getAge() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.age;
        }
        // Age, constellation, followee, follower and total-like counts all default to 1 when there
        // is no user.
        return 1;
    }

    public String getAvatar() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.avatar;
        }
        return "";
    }

    public String getAwardAmount() {
        // Checks loginData but not loginData.user; returns "0" when there is no award.
        if (loginData != null && loginData.user.award != null) {
            return loginData.user.award.amount;
        }
        return "0";
    }

    public String getBirthday() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.birthday;
        }
        return "";
    }

    public int getConstellation() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.constellation;
        }
        return 1;
    }

    public String getFbUrl() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.fb_url;
        }
        return "";
    }

    public String getFirstLoginMessage() {
        if (loginData != null && loginData.firstLoginMessage != null) {
            return loginData.firstLoginMessage;
        }
        return null;
    }

    public int getFolloweeCount() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.followee_count;
        }
        return 1;
    }

    public int getFollowerCount() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.follower_count;
        }
        return 1;
    }

    public String getIgUrl() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.ig_url;
        }
        return "";
    }

    public int getInvitingStage() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.inviting_stage;
        }
        return 0;
    }

    public String getLangId() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.lang_id;
        }
        return "";
    }

    public UserInfo.AwardInfo getAward() {
        if (loginData != null && loginData.user != null && loginData.user.award != null) {
            return loginData.user.award;
        }
        return null;
    }

    public String getMobile() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.mobile;
        }
        return "";
    }

    public String getMoyinId() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.moyin_id;
        }
        return "";
    }

    public String getNickName() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.nick_name;
        }
        return "";
    }

    public String getImOpenId() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.im_open_id;
        }
        return "";
    }

    /**
     * Returns null when no snapshot is stored; otherwise it parses the stored JSON back into
     * AnimationPersonalData.
     */
    public AnimationPersonalData getCachedPersonalData() {
        String data = CommonPrefs.getInstance().getStringValue(ANIMATION_DATA_KEY);
        if (StringUtils.isEmpty(data))
            return null;
        return JSON.parseObject(data, AnimationPersonalData.class);
    }

    public String getRegion() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.region;
        }
        return "";
    }

    public int getGender() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.gender;
        }
        return 0;
    }

    public String getSignature() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.signature;
        }
        return "";
    }

    public List<UserInfo.TeacherTag> getTeacherTags() {
        if (loginData != null && loginData.user != null && loginData.user.admin_permission != null && loginData.user.admin_permission.teacher_tags != null) {
            return loginData.user.admin_permission.teacher_tags;
        }
        return null;
    }

    /**
     * Reads the token from its own pref entry rather than from loginData; clearToken and
     * setLoginData(null) both remove that entry.
     */
    public String getUserToken() {
        return CommonPrefs.getInstance().getStringOrEmpty("User-Token");
    }

    public int getTotalRecordingLikeCount() {
        if (loginData != null && loginData.user != null) {
            return loginData.user.total_recording_like_count;
        }
        return 1;
    }

    public void setPushEnabled(boolean enabled) {
        if (loginData != null && loginData.user != null) {
            // Rewrites the stored JSON only when the flag actually changes.
            if (loginData.user.enable_push != enabled) {
                loginData.user.enable_push = enabled;
                CommonPrefs.getInstance().putString(LOGIN_DATA_KEY, JSON.toJSONString(loginData));
            }
        }
    }

    /**
     * Despite its name, the parameter means visible: true stores hide_like 0 and false stores 1.
     * Persistence goes through updateUser, which writes only while logged in and only when
     * user.update reports a change.
     */
    public void setLikeHidden(boolean visible) {
        if (getUser() != null) {
            getUser().hide_like = visible ? 0 : 1;
            updateUser(getUser());
        }
    }

    public void setLunarAward(boolean receive) {
        if (loginData != null && loginData.user != null) {
            loginData.user.lunar_award = receive;
            CommonPrefs.getInstance().putString(LOGIN_DATA_KEY, JSON.toJSONString(loginData));
        }

    }

    /**
     * Requires loaded login data with a user, because neither is null-checked before the field is
     * written.
     */
    public void setMobile(String mobile) {
        loginData.user.mobile = mobile;
        CommonPrefs.getInstance().putString(LOGIN_DATA_KEY, JSON.toJSONString(loginData));
    }

    public void updateUser(UserInfo userInfo) {
        // Ignores null input, a logged-out state, or a different user's id. When the merge reports
        // a change, it resubscribes push topics and then saves the whole login data.
        if (userInfo != null && isLoggedIn() && TextUtils.equals(userInfo.user_id, getUserId())) {
            if (loginData.user.update(userInfo)) {
                PushRegistrar.getInstance().subscribeTopics();
                CommonPrefs.getInstance().putString(LOGIN_DATA_KEY, JSON.toJSONString(loginData));
            }
        }
    }

    /**
     * Only the token is cleared; the user and the "User-ID" entry remain, so isLoggedIn turns
     * false while profile getters keep working.
     */
    public void clearToken() {
        if (loginData != null) {
            loginData.token = null;
            CommonPrefs.getInstance().putString(LOGIN_DATA_KEY, JSON.toJSONString(loginData));
        }
        CommonPrefs.getInstance().remove("User-Token");
    }

    public boolean isCurrentUser(String userId) {
        // Checks login first, so an empty id never matches while logged out, even though getUserId
        // then returns an empty string.
        return UserSession.getInstance().isLoggedIn() && TextUtils.equals(userId, getUserId());
    }

    public void setStrangerMessageEnabled(boolean enable) {
        if (getUser() != null) {
            getUser().enable_stranger_message = enable;
            updateUser(getUser());
        }
    }

    private static class SingletonHolder {
        private static final UserSession INSTANCE = new UserSession();
    }
}

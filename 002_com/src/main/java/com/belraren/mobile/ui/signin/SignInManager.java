/*
 * Caches the current user's daily sign-in state, reward list and special-event status in memory
 * and in CommonPrefs, and refreshes them from the reward API when needed. The singleton reads the
 * stored values when it is built. checkSignIn answers from the cache when the stored record
 * belongs to the current user and was stamped today; otherwise it fetches. Cached, fetched and
 * failed requests all report through notifyCallback, which hands over has_signed_today once and
 * then clears the pending callback. updateFromData, markSignedToday and setSpecialEventStatus
 * write the state back through saveToPrefs.
 */
package com.belraren.mobile.ui.signin;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.belraren.mobile.defines.Callback;
import com.belraren.mobile.model.reward.SignInData;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.video.watchreward.RewardApi;

import app.util.ConfigManager;
import app.util.TaskExecutor;
import app.log.DateUtils;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.pref.CommonPrefs;

import java.util.List;

public class SignInManager {
  public static final int STATUS_DEFAULT = 0;
  public static final int STATUS_ACTIVE = 1;
  public static final int STATUS_DONE = 2;

  /**
   * The signed-info and special-event keys get the user id appended, so each user has separate
   * entries; the reward list is stored under a single key for all users.
   */
  private static final String SIGNED_INFO_KEY_PREFIX = "daily_sign_in_";
  private static final String REWARD_LIST_KEY = "daily_sign_in_reward_list";
  private static final String SPECIAL_EVENT_KEY_PREFIX = "special_event_status";

  private SignInData.SignedInfo signedInfo;
  private List<SignInData.Award> awards;
  private int specialEventStatus;
  private Callback<Boolean> callback;

  public static SignInManager getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private static class InstanceHolder {
    private static final SignInManager INSTANCE = new SignInManager();
  }

  /**
   * Rebuilds all three fields from preferences for whichever user is logged in now. An empty
   * stored list leaves awards as it was, which makes checkSignIn fetch when it is still null.
   */
  private void loadFromPrefs() {
    String signedInfoKey = SIGNED_INFO_KEY_PREFIX + UserSession.getInstance().getUserId();
    signedInfo = (SignInData.SignedInfo) CommonPrefs.getInstance().getObject(signedInfoKey, SignInData.SignedInfo.class);
    String json = CommonPrefs.getInstance().getStringOrEmpty(REWARD_LIST_KEY);
    if (!TextUtils.isEmpty(json)) {
      try {
        awards = JSON.parseObject(json, new TypeReference<List<SignInData.Award>>() {
        });
      } catch (JSONException e) {
        // Unparseable stored JSON is deleted and awards set to null, so the next checkSignIn
        // fetches fresh data instead of failing again.
        CommonPrefs.getInstance().remove(REWARD_LIST_KEY);
        awards = null;
      }
    }
    String specialEventKey = SPECIAL_EVENT_KEY_PREFIX + UserSession.getInstance().getUserId();
    specialEventStatus = CommonPrefs.getInstance().getIntWithDefault(specialEventKey, STATUS_DEFAULT);
  }

  /**
   * Reports false when no signed info is loaded. Clearing the field means each registered callback
   * receives at most one result.
   */
  private synchronized void notifyCallback() {
    if (callback != null) {
      callback.onResult(signedInfo != null && signedInfo.has_signed_today);
      callback = null;
    }
  }

  private void saveToPrefs() {
    String signedInfoKey = SIGNED_INFO_KEY_PREFIX + UserSession.getInstance().getUserId();
    CommonPrefs.getInstance().putString(signedInfoKey, JSON.toJSONString(signedInfo));
    CommonPrefs.getInstance().putString(REWARD_LIST_KEY, JSON.toJSONString(awards));
    String specialEventKey = SPECIAL_EVENT_KEY_PREFIX + UserSession.getInstance().getUserId();
    CommonPrefs.getInstance().putInt(specialEventKey, specialEventStatus);
  }

  public List<SignInData.Award> getAwards() {
    return awards;
  }

  public SignInData.SignedInfo getSignedInfo() {
    return signedInfo;
  }

  public int getSpecialEventStatus() {
    return specialEventStatus;
  }

  private SignInManager() {
    loadFromPrefs();
  }

  /**
   * A successful response goes through updateFromData, which notifies. A failure or error notifies
   * with whatever is already cached.
   */
  private void fetchSignInData(final Callback<Boolean> callback) {
    this.callback = callback;
    RetrofitClient.getRetrofit()
        .create(RewardApi.class)
        .getSignInData()
        .compose(SchedulerTransformers.singleSchedulers())
        .subscribe(new GeneralDataObserver<SignInData>() {
          @Override
          public void handleValue(final SignInData value) {
            SignInManager.this.updateFromData(value);
          }

          @Override
          public void onFailure(final Throwable error) {
            notifyCallback();
          }

          @Override
          public void notifyError(final String message) {
            notifyCallback();
          }
        });
  }

  public void checkSignIn(final Callback<Boolean> callback) {
    // The callback is stored before the checks, so on the two early returns it stays pending until
    // a later notifyCallback.
    this.callback = callback;
    if (!ConfigManager.getInstance().isTaskEnabled()) {
      return;
    }
    if (!UserSession.getInstance().isLoggedIn()) {
      return;
    }
    if (signedInfo == null || awards == null) {
      fetchSignInData(callback);
      return;
    }

    // Cached data belonging to another user is replaced from that user's own preference keys
    // before the date check.
    if (!UserSession.getInstance().isCurrentUser(signedInfo.userId)) {
      loadFromPrefs();
      if (signedInfo == null || awards == null) {
        fetchSignInData(callback);
        return;
      }
    }
    String today = DateUtils.formatDate(System.currentTimeMillis());
    // signed_date is stamped with the local date whenever data is stored, so a match means today's
    // state is already known. The result is then delivered through TaskExecutor instead of a
    // network call.
    if (today.equals(signedInfo.signed_date)) {
      TaskExecutor.execute(
          new Runnable() {
            @Override
            public void run() {
              notifyCallback();
            }
          });
    } else {
      fetchSignInData(callback);
    }
  }

  /**
   * Returns false without storing anything when no sign-in data has been loaded yet. Otherwise it
   * records the outcome for today and the current user.
   */
  public boolean markSignedToday(final boolean isSuccess) {
    if (signedInfo == null) {
      return false;
    }
    signedInfo.has_signed_today = isSuccess;
    signedInfo.signed_date = DateUtils.formatDate(System.currentTimeMillis());
    signedInfo.userId = UserSession.getInstance().getUserId();
    saveToPrefs();
    return true;
  }

  public void updateFromData(final SignInData data) {
    if (data == null) {
      return;
    }
    // signedInfo is replaced even when the response carries none. Awards are only replaced and
    // saved when signed info is present, so a null signed_info leaves the old award list in
    // memory.
    signedInfo = data.signed_info;
    if (signedInfo != null) {
      awards = data.awards;
      signedInfo.userId = UserSession.getInstance().getUserId();
      signedInfo.signed_date = DateUtils.formatDate(System.currentTimeMillis());
      saveToPrefs();
    }
    notifyCallback();
  }

  public void setSpecialEventStatus(final int status) {
    specialEventStatus = status;
    saveToPrefs();
  }
}

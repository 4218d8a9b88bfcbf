/*
 * Schedules WorkManager retries for two push tasks: registering with the push provider and
 * updating the push token. Each call first bumps its own counter stored in CommonPrefs. The
 * register retry turns that count into a delay that doubles each time, while the token retry
 * always waits 30 minutes. Both requests run only when a network connection is available. The
 * register retry is enqueued as unique work, so a newer request replaces a pending one, while
 * token retries are enqueued independently and can pile up.
 */
package com.belraren.mobile.push;

import android.content.Context;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.log.LogUtils;
import app.pref.CommonPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class RetryScheduler {
  public static final String TAG = "RetryScheduler";
  public static final String RETRY_WORKER_TAG = "retry_worker_tag";

  private RetryScheduler() {

  }

  /**
   * Returns a delay in milliseconds of 5 s times 2^retryCount, capped at one day (86,400,000 ms).
   * For example, count 1 gives 10,000 ms and count 3 gives 40,000 ms. Count 14 gives 81,920 s,
   * just under the cap, and from count 15 on the cap applies.
   */
  private long exponentialBackoff(int retryCount) {
    if (retryCount < 0) {
      Log.e(TAG, "retry count cannot less than 0.");
      return System.currentTimeMillis();
    }

    // The int cast saturates at Integer.MAX_VALUE for counts of 31 and above, but those counts are
    // already far past the one-day cap.
    final long exponentialOffset = 5 * TimeUnit.SECONDS.toMillis((int) Math.pow(2, Math.abs(retryCount)));
    final long maxWorkerInterval = TimeUnit.DAYS.toMillis(1);

    Log.e(TAG, String.format("ExponentialOffset = %s", exponentialOffset > maxWorkerInterval ? maxWorkerInterval : exponentialOffset));
    return Math.min(exponentialOffset, maxWorkerInterval);
  }

  private static volatile RetryScheduler instance = null;

  /**
   * Lazily creates the shared instance on the first call. The constructor is private, so this is
   * the only way to obtain one.
   */
  public static RetryScheduler getInstance() {
    if (instance == null) {
      instance = new RetryScheduler();
    }
    return instance;
  }

  public void scheduleRegisterPushProviderRetry() {
    LogUtils.logWtf(TAG, "scheduleRetryForRegisterPushProvider()");

    // The count is stored incremented before it is read back, so the delay uses the new value: a
    // stored 2 becomes 3 and yields a 40-second wait. Nothing here resets it, so delays keep
    // growing across calls up to the cap.
    int permanentRetryCount = CommonPrefs.getInstance().getInt("push_notification_register_push_provider_retry_count");
    CommonPrefs.getInstance().putInt("push_notification_register_push_provider_retry_count", permanentRetryCount + 1);

    int retryCount = CommonPrefs.getInstance().getIntWithDefault("push_notification_register_push_provider_retry_count", 0);
    final long exponentialBackoffMillis = exponentialBackoff(retryCount);

    final OneTimeWorkRequest scheduledWorkerRequest = new OneTimeWorkRequest.Builder(RegisterPushWorker.class)
        .setConstraints(new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        )
        .setInitialDelay(exponentialBackoffMillis, TimeUnit.MILLISECONDS)
        .build();

    // The planned run time is formatted only for logging. Any exception is logged and swallowed so
    // the work is still enqueued.
    try {
      LogUtils.logWtf(TAG, String.format("Schedule register push provider at %s",SimpleDateFormat.getDateTimeInstance().format(new Date(exponentialBackoffMillis + System.currentTimeMillis()))));
    } catch (Exception innerException) {
      LogUtils.logWtf(TAG, innerException.toString());
    }

    // REPLACE under one unique name keeps at most one pending register retry. Scheduling again
    // cancels the earlier request and restarts its delay.
    WorkManager.getInstance().enqueueUniqueWork(RetryScheduler.RETRY_WORKER_TAG, ExistingWorkPolicy.REPLACE, scheduledWorkerRequest);
  }

  /**
   * Queues a token update worker with push_type and push_id as input data, to run 30 minutes from
   * now once a network is connected.
   */
  public void scheduleUpdatePushTokenRetry(Context context, int pushType, String pushId) {

    LogUtils.logVerbose(TAG, "scheduleRetryForUpdatePushToken()");
    // This return comes before the counter bump, so a null context leaves the stored count
    // unchanged.
    if (context == null) {
      LogUtils.logWtf(TAG, "scheduleRetryForUpdatePushToken(), context is null!");
      return;
    }

    int permanentRetryCount = CommonPrefs.getInstance().getInt("push_notification_update_push_token_retry_count");
    CommonPrefs.getInstance().putInt("push_notification_update_push_token_retry_count", permanentRetryCount + 1);

    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(UpdatePushTokenWorker.class)
        .setInputData(new Data.Builder()
            .putInt("push_type", pushType)
            .putString("push_id", pushId)
            .build()
        )
        .setConstraints(new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        )
        .setInitialDelay(30, TimeUnit.MINUTES)
        .build();

    // The logged time is computed separately from the request's delay, so both must change
    // together if the 30 minutes is altered.
    LogUtils.logVerbose(TAG, String.format("scheduleRetryForUpdatePushToken() Schedule update push notification token at %s", SimpleDateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30)))));

    // This is a plain enqueue, not unique work: each call adds another request, so repeated
    // failures schedule several updates.
    WorkManager.getInstance().enqueue(request);
  }
}

/*
 * Base class for showing one push message as a notification. display first makes sure the default
 * channel exists on Android O and later. It then hands off to the subclass's postNotification,
 * which reads the message through getPushMessageBody. A CommonPrefs flag records that the channel
 * was created, so later calls skip creation after one success.
 */
package com.belraren.mobile.push.notification.channel;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.belraren.mobile.push.PushMessageBody;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.pref.CommonPrefs;

public abstract class NotificationHandler {

  public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
  private static final String TAG = "NotificationHandler";
  private final PushMessageBody pushMessageBody;

  protected NotificationHandler(PushMessageBody pushMessageBody) {
    this.pushMessageBody = pushMessageBody;
  }

  /**
   * Android versions below API 26 have no channels, so nothing is done there.
   */
  private void ensureDefaultChannel(Context context) {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

      boolean defaultChannelExists = CommonPrefs.getInstance().getBoolean("default_fcm_channel", false);

      if (!defaultChannelExists) {
        createDefaultChannel(context);
      }
    }
  }

  /**
   * Order matters: on API 26 and later, a notification posted to a channel that does not exist is
   * not shown, so the channel is created before posting.
   */
  public void display(Context context, int notificationId) {
    ensureDefaultChannel(context);
    postNotification(context, notificationId);
  }

  protected abstract void postNotification(Context context, int notificationId);

  protected PushMessageBody getPushMessageBody() {
    return pushMessageBody;
  }

  @TargetApi(Build.VERSION_CODES.O)
  private void createDefaultChannel(Context context) {
    // The check is repeated here because the method is annotated for API 26 and uses
    // NotificationChannel directly.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      LogUtils.logWtf(TAG, String.format("createDefaultChannel() current Android version(%s) is less than O(26)", Build.VERSION.SDK_INT));
      return;
    }

    CharSequence name = context.getString(R.string.default_fcm_channel_name);
    String description = name.toString();
    int importance = NotificationManager.IMPORTANCE_DEFAULT;

    NotificationChannel channel = new NotificationChannel(context.getString(R.string.default_fcm_channel_id), name, importance);
    channel.setDescription(description);

    // Register the channel with the system

    NotificationManager notificationManager = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

    // The flag is set only after the channel was actually registered. A missing
    // NotificationManager leaves it false, so creation is tried again on the next display.
    if (notificationManager != null) {
      notificationManager.createNotificationChannel(channel);
      CommonPrefs.getInstance().putBoolean("default_fcm_channel", true);
    }
  }
}

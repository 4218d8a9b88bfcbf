/*
 * Innermost builder of the decorator chain: it ignores the message and bitmaps and returns an
 * empty NotificationCompat builder bound to the default FCM channel id from resources.
 */
package com.belraren.mobile.push.notification.builder;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.belraren.mobile.push.PushMessageBody;
import com.belraren.shortvideo.R;

public class DefaultBuilder extends NotificationBuilderBase {
  @Override
  public NotificationCompat.Builder build(Context context, int notificationId, PushMessageBody pushMessageBody, Bitmap largeIcon, Bitmap bigPicture) {
    return new NotificationCompat.Builder(context, context.getString(R.string.default_fcm_channel_id));
  }
}

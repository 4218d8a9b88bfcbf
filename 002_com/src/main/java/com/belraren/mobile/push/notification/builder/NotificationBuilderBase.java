/*
 * Common type of the notification builder chain. Each decorator holds another builder, calls its
 * build method and adds its own settings.
 */
package com.belraren.mobile.push.notification.builder;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.belraren.mobile.push.PushMessageBody;

public abstract class NotificationBuilderBase {
  public abstract NotificationCompat.Builder build(Context context, int notificationId, PushMessageBody pushMessageBody, Bitmap icon, Bitmap bigPicture);
}

/*
 * Decorator that lets the wrapped builder build first, then adds a large icon and a big-picture
 * style when those bitmaps are given.
 */
package com.belraren.mobile.push.notification.builder;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.belraren.mobile.push.PushMessageBody;

public class BigPictureDecorator extends NotificationBuilderBase {
  private final NotificationBuilderBase baseBuilder;

  public BigPictureDecorator(NotificationBuilderBase builder) {
    this.baseBuilder = builder;
  }

  @Override
  public NotificationCompat.Builder build(Context context, int notificationId, PushMessageBody pushMessageBody, Bitmap icon, Bitmap bitmap) {

    // Because the wrapped builder runs first, settings made here override any it set for the same
    // fields. A null icon or bitmap leaves its settings as they were.
    NotificationCompat.Builder builder = baseBuilder.build(context, notificationId, pushMessageBody, icon, bitmap);

    if (icon != null) {
      builder.setLargeIcon(icon);
    }

    if (bitmap != null) {
      builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
    }

    return builder;
  }
}

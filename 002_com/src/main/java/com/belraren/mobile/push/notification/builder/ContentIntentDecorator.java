/*
 * Wraps another builder and adds a tap action that opens PushPortalActivity with the push message
 * body as an extra.
 */
package com.belraren.mobile.push.notification.builder;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.belraren.mobile.push.PushMessageBody;
import com.belraren.mobile.push.PushPortalActivity;

public class ContentIntentDecorator extends NotificationBuilderBase {

  private NotificationBuilderBase baseBuilder;

  public ContentIntentDecorator(NotificationBuilderBase baseBuilder) {
    this.baseBuilder = baseBuilder;
  }

  @Override
  public NotificationCompat.Builder build(Context context, int notificationId, PushMessageBody pushMessageBody, Bitmap largeIcon, Bitmap bigPicture) {

    Intent resultIntent = new Intent(context, PushPortalActivity.class);
    resultIntent.putExtra("push_message_body", pushMessageBody);
    // SINGLE_TOP together with CLEAR_TOP reuses an existing PushPortalActivity, clearing the
    // activities above it, instead of stacking a new one.
    resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

    // Using notificationId as the request code keeps the PendingIntents of different notifications
    // distinct. FLAG_UPDATE_CURRENT makes a repost with the same id replace the extras of the
    // existing one.
    PendingIntent resultPendingIntent = PendingIntent.getActivity(
        context,
        notificationId, resultIntent,
        PendingIntent.FLAG_UPDATE_CURRENT
    );

    return baseBuilder.build(context, notificationId, pushMessageBody, largeIcon, bigPicture)
        .setContentIntent(resultPendingIntent);
  }
}

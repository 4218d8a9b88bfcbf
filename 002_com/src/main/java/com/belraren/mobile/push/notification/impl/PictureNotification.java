/*
 * Hands a picture push to FetchPictureJobIntentService instead of posting it here, so that image
 * loading runs as a background job.
 */
package com.belraren.mobile.push.notification.impl;

import android.content.Context;
import android.content.Intent;

import com.belraren.mobile.push.PushMessageBody;
import com.belraren.mobile.push.notification.channel.NotificationHandler;

/**
 * 图片通知 {@link NotificationFactory}
 */

public class PictureNotification extends NotificationHandler {

  public PictureNotification(PushMessageBody pushMessageBody) {
    super(pushMessageBody);
  }
  @Override
  protected PushMessageBody getPushMessageBody() {
    return super.getPushMessageBody();
  }

  @Override
  protected void postNotification(Context context, int id) {
    Intent pushIntent = new Intent();
    // These extra keys must match the ones onHandleWork reads; the body travels as a Serializable
    // extra.
    pushIntent.putExtra("push_message_body", getPushMessageBody());
    pushIntent.putExtra("NOTIFICATION_ID", id);
    FetchPictureJobIntentService.enqueueWork(context, pushIntent);
  }
}

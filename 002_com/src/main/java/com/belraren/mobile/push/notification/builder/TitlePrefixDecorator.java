/*
 * Decorator that fills in the text fields on the builder returned by the wrapped one: a title with
 * an optional prefix, the content, ticker, timestamp, high priority, small icon and default
 * channel.
 */
package com.belraren.mobile.push.notification.builder;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import app.log.StringUtils;

import com.belraren.mobile.push.PushMessageBody;
import com.belraren.shortvideo.R;

public class TitlePrefixDecorator extends NotificationBuilderBase {
  private final NotificationBuilderBase baseBuilder;

  public TitlePrefixDecorator(NotificationBuilderBase baseBuilder) {
    this.baseBuilder = baseBuilder;
  }

  @Override
  public NotificationCompat.Builder build(Context context, int notificationId, PushMessageBody pushMessageBody, Bitmap icon, Bitmap bigPicture) {
    NotificationCompat.Builder builder = baseBuilder.build(context, notificationId, pushMessageBody, icon, bigPicture);

    // The ticker uses the bare title without the prefix. The channel id is set again here,
    // matching the id DefaultBuilder uses.
    builder.setContentTitle(buildPrefixedTitle(pushMessageBody))
        .setContentText(pushMessageBody.content)
        .setTicker(pushMessageBody.title)
        .setWhen(System.currentTimeMillis())
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setSmallIcon(R.drawable.ic_notification)
        .setChannelId(context.getString(R.string.default_fcm_channel_id));

    return builder;
  }

  /**
   * Joins prefix and title with no separator, so a prefix of "[Sale] " and a title of "Today" give
   * "[Sale] Today". An empty prefix returns the title alone.
   */
  private String buildPrefixedTitle(PushMessageBody pushMessageBody) {
    String prefix = pushMessageBody.title_prefix;
    String title = pushMessageBody.title;

    if (StringUtils.isEmpty(prefix)) {
      return title;
    } else {
      return prefix + title;
    }
  }
}

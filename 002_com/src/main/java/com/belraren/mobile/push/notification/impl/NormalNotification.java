/*
 * Builds and posts a text notification straight away, with no images. The builder chain is
 * DefaultBuilder wrapped by the title-prefix and content-intent decorators, without the
 * big-picture step that the picture path adds. The result is posted under the caller's id with
 * auto-cancel, and nothing is posted when the notification service is unavailable.
 */
package com.belraren.mobile.push.notification.impl;

import android.app.NotificationManager;
import android.content.Context;

import com.belraren.mobile.push.PushMessageBody;
import com.belraren.mobile.push.notification.builder.ContentIntentDecorator;
import com.belraren.mobile.push.notification.builder.DefaultBuilder;
import com.belraren.mobile.push.notification.builder.TitlePrefixDecorator;
import com.belraren.mobile.push.notification.channel.NotificationHandler;

/**
 * 普通推送
 */
public class NormalNotification extends NotificationHandler {

    public NormalNotification(PushMessageBody pushMessageBody) {
        super(pushMessageBody);
    }
    @Override
    protected PushMessageBody getPushMessageBody() {
        return super.getPushMessageBody();
    }
    @Override
    public void postNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both bitmap arguments are null because this path never loads images.
        android.app.Notification notification = new ContentIntentDecorator(new TitlePrefixDecorator(new DefaultBuilder())).
                build(context, id, getPushMessageBody(), null, null).build();
        notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
        if (notificationManager != null) {
            notificationManager.notify(id, notification);
        }
    }

}

package com.belraren.mobile.push.notification.impl;

import com.belraren.mobile.push.PushMessageBody;
import com.belraren.mobile.push.notification.channel.NotificationHandler;

/**
 * 生产通知显示类，根据{@link PushMessageBody}类型来定
 */
public class NotificationFactory {

    /**
     * Creates a notification handler.
     *
     * @param messageBody the PushMessageBody
     * @return a Notification handler
     */
    public NotificationHandler create(PushMessageBody messageBody) {
        // messageBody must be non-null. Picture pushes post after a background image fetch; all
        // others post directly.
        if (messageBody.isPictureNotification()) { //发送一个图片通知
            return new PictureNotification(messageBody);
        } else {
            return new NormalNotification(messageBody);
        }
    }


}

/*
 * Serializable carrier of one push notification's fields, filled from intent extras in
 * PushPortalActivity or passed whole as a serialized extra; type selects the destination page.
 */
package com.belraren.mobile.push;

import java.io.Serializable;

import app.log.StringUtils;

public class PushMessageBody implements Serializable {
    private static final long serialVersionUID = 1905557066296441825L;
    /**
     * title and content default to empty strings, while every other String field starts as null.
     */
    public String title = "";
    public String content = "";
    public int type;
    // 0 社区首页  1主题合辑页  2 歌曲合辑页  3 视频播放页
    // 4 H5页面  5 Deeplink H5  6 私信
    public String topic_id;
    // 歌曲id(type=2), 视频id(type=3)
    public String song_id;
    public String recording_id;
    public String link;
    public String deeplink_url;
    public String image;
    public String push_id;
    public String title_prefix;

    public String bonus_type;
    public int bonus_amount;

    public String notification_id;

    public String nick_name;
    public String avatar;
    public String is_followed;
    public String user_id;
    public String image_big;

    /**
     * A non-empty small image marks a picture notification; the large image may still be null in
     * that case.
     */
    public boolean isPictureNotification() {
        return !StringUtils.isEmpty(image);
    }

    public String getLargeImage() {
        return this.image_big;
    }

    public String getSmallImage() {
        return this.image;
    }
}

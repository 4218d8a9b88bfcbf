/*
 * Pairs a user id with that user's PushSetting and defines int codes 0 to 8 for the same push
 * categories. The codes follow the order of PushSetting's fields, from enable_push at 0 to
 * official_message_push at 8.
 */
package com.belraren.mobile.model.personal;

public class PushSettingInfo {
    public long user_id;
    public PushSetting push_setting;
    public final static int PUSH = 0;
    public final static int PUSH_LIKE = 1;
    public final static int PUSH_COMMENT = 2;
    public final static int PUSH_FOLLOWED = 3;
    public final static int PUSH_FOLLOWER = 4;
    public final static int PUSH_RECOMMEND = 5;
    public final static int PUSH_FOLLOWER_MESSAGE = 6;
    public final static int PUSH_STRANGER_MESSAGE = 7;
    public final static int PUSH_OFFICIAL_MESSAGE = 8;
}

/*
 * Holds nine int push switches, from the master enable_push through official messages, in the same
 * order as PushSettingInfo's codes 0 to 8.
 */
package com.belraren.mobile.model.personal;

public class PushSetting {
    public int enable_push;
    public int like_push;
    public int comment_push;
    public int followed_push;
    public int follower_push;
    public int system_recommend_push;
    public int follower_message_push;
    public int stranger_message_push;
    public int official_message_push;
}

/*
 * Holds one followed user's id, nickname, avatar, moyin_id, recording count and recommendation
 * flag.
 */
package com.belraren.mobile.model.personal;

public class FolloweeInfo {
    public String user_id;
    public String nick_name;
    public String avatar;
    public String moyin_id;
    public int recording_count;
    public boolean is_recommend;
}

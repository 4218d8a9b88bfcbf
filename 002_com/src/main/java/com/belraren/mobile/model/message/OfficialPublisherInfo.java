package com.belraren.mobile.model.message;

/** One official account of the helper group, with its latest announcement. */
public class OfficialPublisherInfo {
    public String user_id;
    public String avatar;
    public String nick_name;
    public int unread;
    public String message;
    public String create_time;
}

/*
 * A received message whose type stays "msg" unless set otherwise. It carries content, index,
 * sender details, an isFollowed flag, user_flag, an unread count and createAt.
 */
package com.belraren.mobile.model.chat;

public class ResponseChatSaid {

    public String type = ChatMessageType.NORMAL_MESSAGE;
    public ChatContent content;
    public String index;
    public String from;
    public String from_avatar;
    public String from_nickname;
    public boolean isFollowed;
    public int user_flag;
    public int unread;
    public long createAt;


}

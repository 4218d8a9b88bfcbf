/*
 * Conversation list reply. Its result sorts rooms into four separate lists: followee, official,
 * stranger and club.
 */
package com.belraren.mobile.model.chat;

import java.util.List;

public class ResponseChatList extends ResponseChatBase {

    public Result result;

    public static class Result {
        public List<ResponseChatRoom> followee;
        public List<ResponseChatRoom> official;
        public List<ResponseChatRoom> stranger;
        public List<ResponseChatRoom> club;
    }

    /**
     * One room entry: silence and unread ints, the other user, the latest ChatContent and its ts.
     */
    public static class ResponseChatRoom {
        public String index;
        public int silence;
        public int unread;
        public ChatUser user;
        public ChatContent content;
        public long ts;
    }

    public static class ChatUser {
        public String user_id;
        public String nickname;
        public String avatar;
    }
}

/*
 * Invite message with title and content text, an extra payload and an action holding its status.
 */
package com.belraren.mobile.model.chat;

public class ChatClubInviteMessage {
    public String title;
    public String content;
    public ChatClubInviteMessageExtra extra;
    public ChatClubInviteMessageStatus action;
}

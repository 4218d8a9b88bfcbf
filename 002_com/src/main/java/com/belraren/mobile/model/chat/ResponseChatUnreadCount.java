/*
 * The base reply fields plus an unread_threads int.
 */
package com.belraren.mobile.model.chat;

public class ResponseChatUnreadCount extends ResponseChatBase {

    public int unread_threads;

}

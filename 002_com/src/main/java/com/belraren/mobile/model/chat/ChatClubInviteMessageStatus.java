/*
 * Wraps one int status; ChatClubInviteMessage holds it in its action field.
 */
package com.belraren.mobile.model.chat;

public class ChatClubInviteMessageStatus {
    public int status;
}

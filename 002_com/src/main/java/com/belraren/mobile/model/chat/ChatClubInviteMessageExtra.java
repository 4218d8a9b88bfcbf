/*
 * Extra invite fields: button text, club id, link and invite id.
 */
package com.belraren.mobile.model.chat;

public class ChatClubInviteMessageExtra {
    public String btn;
    public String club_id;
    public String link;

    public String inv_id;
}

/*
 * A button label paired with a link; ChatContent keeps a list of these in extra.
 */
package com.belraren.mobile.model.chat;

public class ChatClubJumpLinkMessage {
    public String btn;
    public String link;
}

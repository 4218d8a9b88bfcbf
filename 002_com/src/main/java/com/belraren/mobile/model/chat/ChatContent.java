/*
 * One chat message payload: an int type, text, src and link strings, a list of jump-link buttons
 * and an invite message. It is Serializable with a fixed serialVersionUID.
 */
package com.belraren.mobile.model.chat;

import java.io.Serializable;
import java.util.List;

public class ChatContent implements Serializable {

    private static final long serialVersionUID = -752407427459642270L;
    public int type;
    public String text;
    public String src;
    public String link;


    public List<ChatClubJumpLinkMessage> extra;
    public ChatClubInviteMessage msg;
}

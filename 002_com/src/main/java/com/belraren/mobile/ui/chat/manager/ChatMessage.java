/*
 * Holds one chat message's fields plus two separate kinds of status, both reported to a single
 * StatusListener. setStatus keeps a local status that starts at -1 and calls onChanged only when
 * the value really changes. updateClubInvitationStatus writes into the club invite's action
 * instead and calls onStatusChanged on every successful call, even if the value is unchanged.
 * toChatContent copies only type, src and text into a ChatContent for use inside this package.
 */
package com.belraren.mobile.ui.chat.manager;

import com.belraren.mobile.model.chat.ChatClubInviteMessage;
import com.belraren.mobile.model.chat.ChatClubInviteMessageStatus;
import com.belraren.mobile.model.chat.ChatClubJumpLinkMessage;
import com.belraren.mobile.model.chat.ChatContent;

import app.log.LogUtils;

import java.util.List;

public class ChatMessage {
    public static final int TYPE_UNDEFINED = -1;

    public static final int TYPE_NONE = 0;

    public static final int TYPE_ONE = 1;

    public static final int TYPE_TWO = 2;

    public static final int TYPE_THREE = 3;

    public static final int TYPE_FOUR = 4;

    public static final int TYPE_FIVE = 5;
    public static final int TYPE_SIX = 6;
    public static final int TYPE_SEVEN = 7;
    public static final int TYPE_EIGHT = 8;
    public static final int TYPE_NINE = 9;
    private static final String TAG = "ChatMessage";
    public String userId;
    public long timestamp;
    public String messageId;
    public int type;
    public String text;
    public String src;
    public ChatClubInviteMessage clubInvite;
    public List<ChatClubJumpLinkMessage> jumpLinks;
    public String title;
    public String extra;
    /**
     * Starting at -1 means a first setStatus with any other value, for example 0, counts as a
     * change and notifies.
     */
    private int status = -1;
    private StatusListener statusListener;

    public int getStatus() {
        return status;
    }

    /**
     * Needs both clubInvite and its action to be non-null. Otherwise it only logs, and nothing
     * changes or notifies.
     */
    public void updateClubInvitationStatus(int value) {
        if (clubInvite == null) {
            LogUtils.logWtf(TAG, "updateClubInvitationStatus() msg is null, return!");
            return;
        }
        ChatClubInviteMessageStatus action = clubInvite.action;
        if (action == null) {
            LogUtils.logWtf(TAG, "updateClubInvitationStatus() msg.action is null, return!");
            return;
        }
        // This status is stored on the invite action, not in the status field, so getStatus does
        // not reflect it.
        action.status = value;
        if (statusListener != null) {
            statusListener.onStatusChanged(value);
        }
    }

    /**
     * Only one listener is kept. Setting a new one replaces the old one, and null turns
     * notifications off.
     */
    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setStatus(int status) {
        if (this.status != status) {
            this.status = status;
            if (statusListener != null) {
                statusListener.onChanged();
            }
        }
    }

    ChatContent toChatContent() {
        ChatContent c = new ChatContent();
        c.type = type;
        c.src = src;
        c.text = text;
        return c;
    }

    public interface StatusListener {

        void onChanged();

        void onStatusChanged(int status);
    }
}

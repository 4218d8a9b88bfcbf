package com.belraren.mobile.ui.share;

/**
 * Posted on the EventBus after a share. type is the share target id (1 Facebook, 2 WeChat session,
 * 3 WeChat timeline, 4 LINE, 5 and 7 other apps, 6 Instagram); status 1 success, 2 failure, 3 cancel.
 */
public class ShareEvent {
    public final int type;
    public final int status;
    public final String shareId;

    public ShareEvent(int type, int status, String shareId) {
        this.type = type;
        this.status = status;
        this.shareId = shareId;
    }
}

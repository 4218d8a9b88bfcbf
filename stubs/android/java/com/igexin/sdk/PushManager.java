// Stand-in for the GeTui push SDK (com.igexin.sdk, served only by GeTui's own repository): no connection; it records
// what the app asks for, so the app's own GTPushIntentService callbacks are what deliver a push.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private boolean turnedOn;
    private Tag[] tags = new Tag[0];

    public static PushManager getInstance() { return INSTANCE; }

    public void initialize(Context context, Class<?> pushService) { turnedOn = true; }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
    }

    public boolean isPushTurnedOn(Context context) { return turnedOn; }

    public void turnOnPush(Context context) { turnedOn = true; }

    public void turnOffPush(Context context) { turnedOn = false; }

    /** Returns 0 (success), as the SDK does for an accepted request. */
    public int setTag(Context context, Tag[] tags, String sn) {
        this.tags = tags == null ? new Tag[0] : tags.clone();
        return 0;
    }

    public Tag[] getTags() { return tags.clone(); }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) { return true; }
}

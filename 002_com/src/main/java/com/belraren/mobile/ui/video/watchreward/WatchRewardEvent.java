package com.belraren.mobile.ui.video.watchreward;

/** EventBus event: a watch reward was granted: its award type and amount. */
public class WatchRewardEvent {
    public final int type;
    public final int amount;

    public WatchRewardEvent(int type, int amount) {
        this.type = type;
        this.amount = amount;
    }
}

package com.belraren.mobile.ui.video;

/** EventBus event: the reward settings changed, reward views are to be refreshed. */
public class RewardConfigChangedEvent {
}

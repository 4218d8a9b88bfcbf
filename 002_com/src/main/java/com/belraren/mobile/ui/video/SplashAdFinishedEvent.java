package com.belraren.mobile.ui.video;

/** EventBus event: the splash video ad has finished, the player may start its own list. */
public class SplashAdFinishedEvent {
}

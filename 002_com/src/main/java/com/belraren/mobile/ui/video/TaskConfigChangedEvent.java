package com.belraren.mobile.ui.video;

/**
 * Posted by ConfigManager when a new system config turns tasks on or off or changes REWARD_FLAG.
 */
public class TaskConfigChangedEvent {
}

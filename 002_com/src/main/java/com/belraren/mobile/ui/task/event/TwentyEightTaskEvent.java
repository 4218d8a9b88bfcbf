package com.belraren.mobile.ui.task.event;

/**
 * Posted on EventBus when the 28-day task starts or changes: the player refreshes its task
 * counter and restarts the task timer while the task runs.
 */
public class TwentyEightTaskEvent {
}

/*
 * Adds an item refresh on top of the watch reporter's operations.
 */
package com.belraren.mobile.ui.wall.delete;

public abstract class WatchTracker extends WatchReporter {

    public abstract void refreshItems();

}

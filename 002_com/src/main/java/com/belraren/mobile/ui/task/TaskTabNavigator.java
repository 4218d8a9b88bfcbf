/*
 * Lets the task list ask its host to switch to the tab at an index.
 */
package com.belraren.mobile.ui.task;

public interface TaskTabNavigator {
    void navigateToTab(int index);
}

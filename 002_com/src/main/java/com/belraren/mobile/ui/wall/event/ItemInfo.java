/*
 * Holds a title and an enabled flag, both set once in the constructor; only the title has a
 * getter.
 */
package com.belraren.mobile.ui.wall.event;

public class ItemInfo {
    private String title;
    private boolean enabled;

    public ItemInfo(String title, boolean enabled) {
        this.title = title;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }
}

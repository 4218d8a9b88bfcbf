/*
 * Pairs a tab's index with its title; both are set once, with no setters.
 */
package com.belraren.mobile.ui.video;

public class TabItem {

    private int index;
    private String title;

    public TabItem(int index, String title) {
        this.index = index;
        this.title = title;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }
}

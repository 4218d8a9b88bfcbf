/*
 * Pairs an int value and a name with a selected flag that starts false.
 */
package com.belraren.mobile.ui.tour.item;

public class TourSelection {

    public int value;
    public String name;
    public boolean selected = false;

    public TourSelection(int value, String name) {
        this.value = value;
        this.name = name;
    }
}

/*
 * Wraps one mutable int position in an object that can be passed around as a value.
 */
package com.belraren.mobile.ui.search;

public class SearchIndex {

    public int position;

    public SearchIndex(int position) {
        this.position = position;
    }

}

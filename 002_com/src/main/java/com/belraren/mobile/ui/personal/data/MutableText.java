package com.belraren.mobile.ui.personal.data;

/**
 * Holds the user id a works tab is showing.
 */
public class MutableText {
    public String text;

    public MutableText(String text) {
        this.text = text;
    }
}

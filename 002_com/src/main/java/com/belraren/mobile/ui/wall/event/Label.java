/*
 * Wraps one text string, set at construction and read through getText.
 */
package com.belraren.mobile.ui.wall.event;

public class Label {
    String text;

    public Label(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

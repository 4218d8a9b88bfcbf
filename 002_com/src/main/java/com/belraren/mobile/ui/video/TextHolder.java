/*
 * Immutable wrapper around one string, set in the constructor.
 */
package com.belraren.mobile.ui.video;

public class TextHolder {
    private String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}

package com.belraren.mobile.ui.personal.data;

/**
 * EventBus payload: a text (a user id) and a flag (followed or not).
 */
public class TextFlag {
    private final String text;
    private final boolean enabled;

    public TextFlag(String text, boolean enabled) {
        this.text = text;
        this.enabled = enabled;
    }

    public String getText() {
        return text;
    }

    public boolean getEnabled() {
        return enabled;
    }
}

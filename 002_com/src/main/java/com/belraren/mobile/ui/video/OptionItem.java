package com.belraren.mobile.ui.video;

/**
 * EventBus event: a video's favourite state changed. text is the recording id, checked the new
 * state, enabled whether the change is announced with a toast.
 */
public class OptionItem {
    public final String text;
    public final boolean checked;
    public final boolean enabled;

    public OptionItem(String text, boolean checked, boolean enabled) {
        this.text = text;
        this.checked = checked;
        this.enabled = enabled;
    }
}

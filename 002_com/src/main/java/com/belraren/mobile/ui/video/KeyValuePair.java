package com.belraren.mobile.ui.video;

/**
 * EventBus event: a video was deleted. value is the recording id, key the reason given.
 */
public class KeyValuePair {
    public final String value;
    public final String key;

    public KeyValuePair(String value, String key) {
        this.value = value;
        this.key = key;
    }
}

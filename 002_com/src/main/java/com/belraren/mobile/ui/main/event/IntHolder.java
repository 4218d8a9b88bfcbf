package com.belraren.mobile.ui.main.event;

/**
 * EventBus event carrying the index of the main tab to switch to (MainActivity.onSwitchFragmentEvent).
 */
public class IntHolder {
    private final int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

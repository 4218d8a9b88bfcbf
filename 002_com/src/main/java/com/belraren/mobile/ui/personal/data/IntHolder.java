package com.belraren.mobile.ui.personal.data;

/**
 * EventBus payload: the number of works shown on the works tab.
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

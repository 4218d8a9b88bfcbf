/*
 * Base for holders of one value, fixed at construction and never reassigned.
 */
package com.belraren.mobile.ui.video.source;

public abstract class ValueHolder<T> {
    private final T value;

    public ValueHolder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}

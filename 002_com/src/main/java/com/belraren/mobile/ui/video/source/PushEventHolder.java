/*
 * Holds a push event and returns it from getValue already cast to PushEvent.
 */
package com.belraren.mobile.ui.video.source;

import com.belraren.mobile.push.PushEvent;

public class PushEventHolder extends ValueHolder {
    public PushEventHolder(PushEvent value) {
        super(value);
    }

    @Override
    public PushEvent getValue() {
        return (PushEvent) super.getValue();
    }
}

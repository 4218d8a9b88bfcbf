package com.belraren.mobile.ui.rocketsend;

/**
 * Event carrying the current rocket count and its upper bound.
 */
public class RocketProgressEvent {
    public int current;
    public int limit;

    /**
     * Posted by notifyProgress: current is the remaining count and limit the upper bound.
     */
    public RocketProgressEvent(int current, int limit) {
        this.current = current;
        this.limit = limit;
    }

}

package com.belraren.mobile.widgets.slidr.model;

/**
 * Turns the swipe-back of an attached screen off and on.
 */
public interface SlidrInterface {
    void lock();

    void unlock();
}

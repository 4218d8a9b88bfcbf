/*
 * Immutable holder of two ints, filled from the constructor's level and imgId in that order and
 * read back unchanged.
 */
package com.belraren.mobile.ui.rocket.wheel.lottery;

public class WheelPair {

    private final int first;
    private final int second;

    public WheelPair(int level, int imgId) {
        first = level;
        second = imgId;
    }

    public int getSecond() {
        return second;
    }

    public int getFirst() {
        return first;
    }

}

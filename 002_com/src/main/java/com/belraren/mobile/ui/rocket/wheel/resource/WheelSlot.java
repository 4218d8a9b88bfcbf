/*
 * Immutable holder of four ints, read back in constructor order. WheelResourceManager fills them
 * with a one-based slot number, the wheel drawable, the day bar drawable and the level bar
 * drawable.
 */
package com.belraren.mobile.ui.rocket.wheel.resource;

public class WheelSlot {

    private final int first;
    private final int second;
    private final int third;
    private final int fourth;

    public WheelSlot(int level, int imgId, int dayImgId, int levelImgId) {
        first = level;
        second = imgId;
        third = dayImgId;
        fourth = levelImgId;
    }

    public int getThird() {
        return third;
    }

    public int getFirst() {
        return first;
    }


    public int getFourth() {
        return fourth;
    }

    public int getSecond() {
        return second;
    }

}

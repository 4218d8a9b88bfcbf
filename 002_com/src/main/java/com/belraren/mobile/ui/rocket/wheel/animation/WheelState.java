/*
 * Holds a wheel state as a plain int code, starting at STATE_IDLE; setState accepts any int, not
 * only the listed constants.
 */
package com.belraren.mobile.ui.rocket.wheel.animation;

public class WheelState {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SPINNING = 100;
    /**
     * The codes are not ordered by progress: this one, 99, is below STATE_SPINNING.
     */
    public static final int STATE_NEAR_END=99;
    public static final int STATE_DECELERATING = 101;
    public static final int STATE_STOPPED = 200;
    public static final int STATE_RESULT_SHOWN = 201;
    public static final int STATE_ERROR = -200;
    public static final int STATE_CANCELLED = -201;
    public static final int STATE_UNKNOWN = 999;

    private int state = STATE_IDLE;

    public int getState() {
        return state;
    }

    public void setState(final int state) {
        this.state = state;
    }
}

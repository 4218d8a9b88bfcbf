package com.belraren.mobile.ui.rocket.wheel.animation;

public class RotationDuration {
    /**
     * compute the duration from angle1 forward to angle2, wrapping past a full circle
     */
    public static long computeDuration(float angle1, float angle2, long circleDuration) {
        // Always measures forward. If angle1 is past angle2, angle2 is moved one lap on; equal
        // angles give 0.
        if (angle1 > angle2) {
            angle2 = 360f + angle2;
        }
        // For example, 350° to 10° with a 500 ms lap: 20° gives 500 * 20 / 360 = 27 ms, after
        // truncation.
        return (long) (circleDuration * (angle2 - angle1) / 360f);
    }
}

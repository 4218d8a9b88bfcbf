/*
 * Converts a wheel outcome into the angle at the middle of its segment, treating the counts from
 * RocketCountConfig as shares of 100; a missing wheel or a zero count yields INVALID_ANGLE.
 */
package com.belraren.mobile.ui.rocket.wheel.animation;

import com.belraren.mobile.ui.rocket.wheel.resource.RocketCountConfig;

public class WheelAngleCalculator {
    /**
     * Sentinel that spinToResult compares by equality to detect an unusable outcome.
     */
    public static final float INVALID_ANGLE = 30678f;

    public float calculateAngle(final int wheelId, final int outcome) {
        final RocketCountConfig config = new RocketCountConfig();
        final int[] wheel = config.getCounts(wheelId);
        if (wheel == null || wheel.length == 0) {
            return INVALID_ANGLE;
        }
        final int count = config.getCountAt(wheel, outcome);
        if (count == 0) {
            return INVALID_ANGLE;
        } else {
            return (computeMidpoint(wheel, outcome, count) / 100f) * 360f;
        }
    }

    private float computeMidpoint(final int[] wheel, final int outcome, final int count) {
        int start = 0;
        for (int i = 0; i < outcome; i++) {
            start += wheel[i];
        }
        // With counts {20,30,50}, outcome 1 and count 30: start is 20, the midpoint is
        // (20+20+30)/2 = 35, and calculateAngle scales it to 35/100 × 360 = 126°.
        return (start + start + count) / 2f;
    }
}

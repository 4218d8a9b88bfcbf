/*
 * Picks the drawables for the rocket wheel at a given level and for the one after it, and stores
 * each set as a WheelSlot in current and next. The three drawable arrays are indexed by a
 * zero-based slot from 0 to 6, derived from the level clamped to the seven wheels. getCurrent and
 * getNext return null until createResources has run.
 */
package com.belraren.mobile.ui.rocket.wheel.resource;

import com.belraren.shortvideo.R;

import app.log.LogUtils;

public class WheelResourceManager {

    private static final String TAG = "WheelResourceManager";


    private static final int MAX_SLOT = 7;

    private int[] wheelDrawables = {R.drawable.rocket_wheel_1,
            R.drawable.rocket_wheel_2, R.drawable.rocket_wheel_3,
            R.drawable.rocket_wheel_4, R.drawable.rocket_wheel_5,
            R.drawable.rocket_wheel_6, R.drawable.rocket_wheel_7};


    private int[] barDrawables = {R.drawable.rocket_wheel_day_bar_1,
            R.drawable.rocket_wheel_day_bar_2, R.drawable.rocket_wheel_day_bar_3,
            R.drawable.rocket_wheel_day_bar_4, R.drawable.rocket_wheel_day_bar_5,
            R.drawable.rocket_wheel_day_bar_6, R.drawable.rocket_wheel_day_bar_7};

    private int dayBarPlusDrawable = R.drawable.rocket_wheel_day_bar_7_plus;

    private int[] levelBarDrawables = {R.drawable.rocket_wheel_level_bar_1,
            R.drawable.rocket_wheel_level_bar_2, R.drawable.rocket_wheel_level_bar_3,
            R.drawable.rocket_wheel_level_bar_4, R.drawable.rocket_wheel_level_bar_5,
            R.drawable.rocket_wheel_level_bar_6, R.drawable.rocket_wheel_level_bar_7};

    private WheelSlot current;
    private WheelSlot next;


    public int getWheelCount() {
        return wheelDrawables.length;
    }

    public WheelSlot getCurrent() {
        return current;
    }

    public WheelSlot getNext() {
        return next;
    }

    public void createResources(int level) {
        int clampedLevel = level > getWheelCount() ? getWheelCount() : level;
        // Levels above 7 become slot 6, and levels of 1 or less become slot 0; for example, level
        // 3 gives slot 2.
        int currentSlot = (clampedLevel - 1) < 0 ? 0 : (clampedLevel - 1);
        int next = currentSlot + 1;
        // The last slot has no successor, so next repeats it: level 7 or level 9 leaves both
        // current and next at slot 6.
        next = next > getWheelCount() - 1 ? currentSlot : next;

        try {
            // the unclamped level decides between the regular and the "plus" day bar
            createCurrent(level, currentSlot);
            createNext(level, next);
        } catch (Exception ex) {
            LogUtils.logWtf(TAG, "createResource failed." + ex.toString());
        }
    }

    private void createNext(int level, int next) {
        // Slot numbers are stored one-based, so slot 2 is kept as level 3 in the WheelSlot.
        this.next = new WheelSlot(next + 1, wheelDrawables[next], getBarDrawable(level, next), levelBarDrawables[next]);
    }

    private void createCurrent(int level, int currentSlot) {
        this.current = new WheelSlot(currentSlot + 1, wheelDrawables[currentSlot], getBarDrawable(level, currentSlot),
                levelBarDrawables[currentSlot]);
    }

    private int getBarDrawable(int level, int currentSlot) {
        // Any level above 7 shows the plus day bar in both slots. For example, level 9 gets the
        // plus bar while its wheel and level bar stay at slot 6.
        return level <= MAX_SLOT ? barDrawables[currentSlot] : dayBarPlusDrawable;
    }

}

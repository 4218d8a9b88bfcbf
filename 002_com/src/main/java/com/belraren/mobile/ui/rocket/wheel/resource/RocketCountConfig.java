/*
 * Keeps one weight array for each wheel level from 1 to 7 and looks it up with the level clamped
 * into that range. Level n has n + 3 entries, and each array sums to TOTAL_WEIGHT, which is 100.
 * getCountAt reads one entry and falls back to 0 instead of failing.
 */
package com.belraren.mobile.ui.rocket.wheel.resource;

import app.log.LogUtils;

import java.util.HashMap;

public class RocketCountConfig {
    private static final String TAG = "RocketCountConfig";

    public static final int TOTAL_WEIGHT = 100;
    public static final int DEFAULT_COUNT = 0;

    // 各等级的数目/权重配置
    private HashMap<Integer, int[]> wheelCounts;
    private int[] level1Counts = new int[]{10, 30, 40, 20};
    private int[] level2Counts = new int[]{10, 10, 20, 40, 20};
    private int[] level3Counts = new int[]{10, 0, 30, 30, 20, 10};
    private int[] level4Counts = new int[]{10, 0, 10, 20, 30, 20, 10};
    private int[] level5Counts = new int[]{10, 0, 10, 10, 30, 20, 10, 10};
    private int[] level6Counts = new int[]{10, 0, 0, 20, 20, 20, 10, 10, 10};
    private int[] level7Counts = new int[]{10, 0, 0, 15, 15, 20, 10, 10, 15, 5};

    public static final int MIN_LEVEL = 1;
    public static final int MAX_LEVEL = 7;

    public RocketCountConfig() {
        initCounts();
    }

    private void initCounts() {
        wheelCounts = new HashMap<>();
        wheelCounts.put(1, level1Counts);
        wheelCounts.put(2, level2Counts);
        wheelCounts.put(3, level3Counts);
        wheelCounts.put(4, level4Counts);
        wheelCounts.put(5, level5Counts);
        wheelCounts.put(6, level6Counts);
        wheelCounts.put(7, level7Counts);
    }


    /**
     * Out-of-range levels are clamped, so 0 gives level1Counts and 9 gives level7Counts. The
     * stored array itself is returned, so a caller writing into it changes this config.
     */
    public int[] getCounts(int level) {
        if (level > MAX_LEVEL) {
            level = MAX_LEVEL;
        } else if (level < MIN_LEVEL) {
            level = MIN_LEVEL;
        }
        return wheelCounts.get(level);
    }


    public int getCountAt(int[] rocketCounts, int index) {
        int count = 0;

        if (rocketCounts == null || rocketCounts.length == 0) {
            return DEFAULT_COUNT;
        }

        // An index outside the array, such as 4 for the four-entry level 1 array, is caught and
        // logged, and 0 is returned.
        try {
            count = rocketCounts[index];
        } catch (Exception e) {
            LogUtils.logWtf(TAG, "invalid rocketCount. ex=" + e.toString());
        }

        return count;
    }
}

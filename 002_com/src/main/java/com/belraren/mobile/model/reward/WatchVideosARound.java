/*
 * Holds a list of WatchedVideoRecord entries and an exclude_sec integer; toString prints both,
 * listing each record.
 */
package com.belraren.mobile.model.reward;

import java.util.List;

/**
 * 奖励中心 - looking video ARound
 */
public class WatchVideosARound {

    public List<WatchedVideoRecord> records;
    public int exclude_sec;

    @Override
    public String toString() {
        return "WatchVideosARound{" +
                "exclude_sec=" + exclude_sec + ", records=" + records +
                '}';
    }

}

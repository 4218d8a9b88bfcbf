/*
 * Wraps one Award holding its type, amount, already_got, a list of unmatched recording ids and a
 * long time.
 */
package com.belraren.mobile.model.reward;

import java.util.List;

/**
 * 奖励中心 - 看视频领取奖励
 */
public class WatchVideoReward {


    public class Award {
        public int award_type;
        public String amount;
        public String already_got;
        public List<String> unmatched_recordings;
        public long time;

        /**
         * Unlike the other Award classes, this one prints amount without quotes, so an empty
         * amount shows as nothing and a null one as null.
         */
        @Override
        public String toString() {
            return "Award{" +
                    "award_type=" + award_type +
                    ", amount=" + amount +
                    ", already_got=" + already_got +
                    ", unmatched_recordings=" + unmatched_recordings +
                    ", time=" + time +
                    '}';
        }
    }

    public Award award;

    @Override
    public String toString() {
        return "WatchVideoReward{" +
                "award=" + award +
                '}';
    }
}

/*
 * Wraps one award log entry: an award type code and a numeric amount.
 */
package com.belraren.mobile.model.task;

public class AwardInfo {
    public Award award_log;

    public static class Award {
        public int award_type;
        public double amount;
    }
}

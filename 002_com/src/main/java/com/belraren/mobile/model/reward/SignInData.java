/*
 * Combines the user's signed-in state with the list of awards. SignedInfo refers back to
 * SignInData.Award for its next award, so both nested classes print through their own toString
 * when the outer one is logged.
 */
package com.belraren.mobile.model.reward;

import java.util.List;

/**
 * 签到 - 签到页数据
 */
public class SignInData {

    public SignedInfo signed_info;
    public List<Award> awards;

    /**
     * Printing awards calls List.toString, which in turn calls each Award's toString, so nested
     * values appear in full.
     */
    @Override
    public String toString() {
        return "SignInData{" +
                "awards=" + awards +
                ", signed_info=" + signed_info +
                '}';
    }

    public static class SignedInfo {
        public String userId;
        public boolean has_signed_today;
        public int consecutive_days;
        public SignInData.Award next_award;
        public String signed_date;
        /**
         * userId is left out of this output, so logs show sign-in state without the id; next_award
         * prints through Award.toString, or as null.
         */
        @Override
        public String toString() {
            return "SignedInfo{" +
                    "has_signed_today=" + has_signed_today +
                    ", consecutive_days=" + consecutive_days +
                    ", next_award=" + next_award +
                    ", signed_date='" + signed_date + '\'' +
                    '}';
        }
    }


    public static class Award {
        public int award_type;
        public String amount;
        public int points;

        @Override
        public String toString() {
            return "Award{" +
                    "points=" + points +
                    ", award_type=" + award_type +
                    ", amount='" + amount + '\'' +
                    '}';
        }
    }
}

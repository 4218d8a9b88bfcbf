/*
 * Holds the time an earlier sign-in happened, kept as a string, and the award granted.
 */
package com.belraren.mobile.model.reward;

/**
 * 签到 - 签到
 */
public class SignInReward {

    /**
     * This Award is a non-static inner class, so each instance holds a reference to an enclosing
     * SignInReward.
     */
    public class Award {
        public int award_type;
        public String amount;

        @Override
        public String toString() {
            return "Award{" +
                    "award_type=" + award_type +
                    ", amount='" + amount + '\'' +
                    '}';
        }
    }

    public String already_signed_in_at;
    public Award award;

    @Override
    public String toString() {
        return "SignInReward{" +
                "already_signed_in_at='" + already_signed_in_at + '\'' +
                ", award=" + award +
                '}';
    }
}

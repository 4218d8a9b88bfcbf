/*
 * Serializable record of a video opened from a push, with its push id and an optional bonus. The
 * nested Builder collects the values in any order, and build() decides whether a bonus exists at
 * all.
 */
package com.belraren.mobile.push;

import java.io.Serializable;

import app.log.StringUtils;

public class PushEvent implements Serializable {
    private static final long serialVersionUID = -7415604962449589106L;
    private String videoId;
    private String pushId;
    private PushBonus bonus;

    public PushEvent(String videoId, String pushId, PushBonus bonus) {
        this.videoId = videoId;
        this.pushId = pushId;
        this.bonus = bonus;
    }

    public PushBonus getBonus() {
        return bonus;
    }

    public String getPushId() {
        return pushId;
    }

    public String getVideoId() {
        return videoId;
    }

    public static class Builder {
        /**
         * Stays 0 unless bonusAmount is called, and 0 means no bonus.
         */
        private int bonusAmount;
        private String bonusType;
        private String videoId;
        private String pushId;

        public Builder bonusType(String bonusType) {
            this.bonusType = bonusType;
            return this;
        }

        public Builder pushId(String pushId) {
            this.pushId = pushId;
            return this;
        }

        public Builder videoId(String videoId) {
            this.videoId = videoId;
            return this;
        }

        public Builder bonusAmount(int bonusAmount) {
            this.bonusAmount = bonusAmount;
            return this;
        }

        public PushEvent build(){
            // A bonus is created only when the amount is positive and the type non-empty: amount
            // 50 with type "gold" yields a PushBonus, while amount 50 with a null type, or amount
            // 0 with "cash", yields null.
            PushBonus b = bonusAmount > 0 && !StringUtils.isEmpty(bonusType) ?
                new PushBonus(bonusType, bonusAmount) : null;
            return new PushEvent(videoId, pushId, b);
        }

    }
}

/*
 * Holds a status flag, a gold amount and a remaining count; toString prints all three for logging.
 */
package com.belraren.mobile.model.reward;

/**
 * 奖励中心 - info
 */
public class RewardInfo {
    public boolean status;
    public int gold;
    public int remaining;

    @Override
    public String toString() {
        return "RewardInfo{" +
                "status=" + status +
                ", gold=" + gold +
                ", remaining=" + remaining +
                '}';
    }
}

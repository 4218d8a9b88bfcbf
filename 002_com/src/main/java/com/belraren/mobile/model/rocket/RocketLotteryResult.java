/*
 * Holds one rocket claim: streak days, rockets gained, and the new rocket total.
 */
package com.belraren.mobile.model.rocket;

public class RocketLotteryResult {
    public int day;             // 用户领取火箭的连续天数
    public int rockets;         // 用户此次领取的火箭数量
    public int current_rockets; // 用户领取后的最新火箭总量
}

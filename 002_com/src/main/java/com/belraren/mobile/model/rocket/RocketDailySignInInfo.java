/*
 * Holds a user's daily rocket sign-in state: new-user and lottery flags, level, and remaining
 * versus maximum task sign-ups.
 */
package com.belraren.mobile.model.rocket;

public class RocketDailySignInInfo {
    public boolean is_new;          // 是否新用户
    public boolean lottery_user;    // 用户抽签是否开启
    public boolean lottery_device;  // 设备抽签是否开启
    public int level;               // 用户等级
    public int remain;              // 用户还可以报名的任务数量
    public int upper_bound;         // 用户最多可以报名的任务数量
}

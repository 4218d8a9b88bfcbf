package com.belraren.mobile.model.task;

public class HighRewardInfo {
    public String title; //模块名称
    /**
     * These are strings, so convert them before doing any arithmetic.
     */
    public String coin_count; //一共的钻石数
    public String day_count; //达标天数, day1/day2/day3
    public String action_wording; //按钮文案
    /**
     * Status moves from 0 (not signed in) to 1 (ready to claim) to 2 (claimed).
     */
    public int status; //0表示是0状态, 待签到, 1表示待领取, 2表示已领取
    public String link_action;
    public String link_detail;
    /**
     * Only 1 is a deeplink; every other value is treated as an H5 route.
     */
    public int link_type;//1为deeplink,  H5 为其他H5路由
}

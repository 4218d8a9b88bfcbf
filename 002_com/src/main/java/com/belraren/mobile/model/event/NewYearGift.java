/*
 * Plain holder of three public int fields, each zero until assigned.
 */
package com.belraren.mobile.model.event;

public class NewYearGift {
    public int reward_type;
    public int reward_value;
    public int stay_time;
}

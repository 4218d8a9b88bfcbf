/*
 * Plain holder of two public int fields, both zero until assigned.
 */
package com.belraren.mobile.model.event;

public class NewYearRemainingTime {
    public int remaining_time;
    public int stay_time;
}

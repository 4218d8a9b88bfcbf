/*
 * Lottery event switch and the URL it goes with.
 */
package com.belraren.mobile.model.task;

public class LotteryEvent {
    public boolean ENABLED;
    public String URL;
}

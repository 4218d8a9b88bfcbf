/*
 * Wraps a single int count of daily views.
 */
package com.belraren.mobile.model.personal;

public class DailyViewInfo {
    public int daily_viewed_count;
}

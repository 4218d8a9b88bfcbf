/*
 * Time helpers: the current time in seconds, clock-style durations, localized relative labels
 * built from string resources, calendar-day checks in GMT+8, and parsing of a fixed date-time
 * pattern. Units differ by method: seconds for nowSeconds, isWithinOneDay and isDifferentDay, and
 * milliseconds elsewhere.
 */
package app.util;

import android.content.Context;

import com.belraren.shortvideo.R;

import app.config.StorageConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
    static public long nowSeconds() {
        return (System.currentTimeMillis() / 1000);
    }

    static public String formatDuration(long duration) {
        // The input is milliseconds, truncated to whole seconds: 3,725,000 gives 3725 s, so 1
        // hour, 2 minutes and 5 seconds print as "01:02:05", while 65,000 gives "01:05". Hours are
        // not capped, so 100 hours prints as "100".
        duration = duration / 1000;

        long hour = duration / 3600;
        duration -= (hour * 3600);

        long minute = duration / 60;
        long second = duration - (minute * 60);

        String d;
        if (hour == 0) {
            d = padTwoDigits(minute) + ":" + padTwoDigits(second);
        } else {
            d = padTwoDigits(hour) + ":" + padTwoDigits(minute)
                    + ":" + padTwoDigits(second);
        }

        return d;
    }

    public static String padTwoDigits(long d) {
        return (d < 10 ? "0" : "") + String.valueOf(d);
    }

    public static boolean isWithinOneDay(long start, long end) {
        // Inputs are seconds, and toHours truncates, so a gap of 86,399 s is 23 hours and gives
        // true, while 86,400 s is 24 hours and gives false.
        long duration = (end - start) * 1000;
        double hours = TimeUnit.MILLISECONDS.toHours(duration);
        return hours < 24;
    }

    public static String timeAgo(long pastTime) {
        long nowTime = System.currentTimeMillis();
        return formatTimeAgo(StorageConfig.getInstance().getContext(), pastTime, nowTime);
    }

    /**
     * Inputs are in milliseconds. months is days/30, so 45 days gives 1. The years label
     * applies from 360 days and shows the calendar-year difference in the default time zone.
     */
    public static String formatTimeAgo(Context context, long pastTime, long nowTime) {
        long diff = nowTime - pastTime;
        long days = TimeUnit.MILLISECONDS.toDays(diff);
        long months = days / 30L;

        long hours = TimeUnit.MILLISECONDS.toHours(diff);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);

        // Applies from 360 days (12 thirty-day months), so two dates in the same calendar year can
        // show 0 years.
        if (months >= 12L) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(nowTime);
            int nowYear = calendar.get(Calendar.YEAR);
            calendar.setTimeInMillis(pastTime);
            int pastYear = calendar.get(Calendar.YEAR);
            return context.getString(R.string.years_ago, (nowYear - pastYear));
        }

        if (months > 0L && days > 30L) {
            return context.getString(R.string.months_ago, months);
        }

        // Needs at least 25 whole hours, so a gap of 24 hours 30 minutes falls through to the
        // hours label showing 24.
        if (days > 0L && hours > 24L) {
            return context.getString(R.string.days_ago, days);
        }

        if (hours >= 1) {
            return context.getString(R.string.hours_ago, hours);
        }

        // Because hours is below 1, minutes is at most 59, so gaps of 2 to 59 minutes get this
        // label and gaps of 0 or 1 minute get the just string.
        if (hours < 1 && minutes > 1L && minutes <= 60L) {
            return context.getString(R.string.minutes_ago, minutes);
        }

       return context.getString(R.string.just);
    }

    /**
     * Inputs are in seconds. Returns false unless ts1 is earlier. The year and day of year in
     * GMT+8 are compared.
     */
    public static boolean isDifferentDay(long ts1, long ts2) {
        if (ts1 >= ts2) {
            return false;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(ts1 * 1000);
        int fy = calendar.get(Calendar.YEAR);
        int f = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(ts2 * 1000);
        int sy = calendar.get(Calendar.YEAR);
        int s = calendar.get(Calendar.DAY_OF_YEAR);
        return f != s || fy != sy;
    }

    public static int daysBetween(long earlier, long later) {
        // Truncating division by the milliseconds in a day: 47 hours gives 1, and a later value
        // before earlier gives a negative count.
        return  (int)((later - earlier) / 86400000L);
    }

    public static long parseDateTime(String dateTime) {
        // A new formatter is made for each call and parses in the default time zone; unparseable
        // text returns 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date = format.parse(dateTime);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }
}

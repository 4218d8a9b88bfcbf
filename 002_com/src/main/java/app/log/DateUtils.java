/*
 * Formats and compares calendar dates and times, using the device's default time zone throughout.
 * Most methods build a fresh SimpleDateFormat on each call. Only the day-string parsing behind
 * isToday(String) and isTomorrow(String) reuses one per-thread instance from
 * getThreadLocalDateFormat. Comparisons work either on formatted day strings or on Calendar year
 * and day-of-year fields. The parsers swallow failures and return 0 or false instead of throwing.
 */
package app.log;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final String TAG = "DateUtils";

    /**
     * Holds one SimpleDateFormat per thread, because a shared instance is not safe for concurrent
     * use.
     */
    private static ThreadLocal<SimpleDateFormat> dateFormatHolder = new ThreadLocal<>();

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDateCompact() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(new Date());
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDateTime() {
        // Z appends the zone offset, such as +0800, after the milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
        return format.format(System.currentTimeMillis());
    }

    public static SimpleDateFormat getThreadLocalDateFormat() {
        // The first call on a thread creates the yyyy-MM-dd format, and later calls on that thread
        // get the same object back.
        if (dateFormatHolder.get() == null) {
            dateFormatHolder.set(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
        }
        return dateFormatHolder.get();
    }

    @SuppressLint("SimpleDateFormat")
    public static String getCurrentYearMonth() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(System.currentTimeMillis());
    }

    /**
     * 比較傳入時間減去一天後是否是今天
     *
     * @param timeStamp 毫秒值
     */
    public static boolean isYesterday(long timeStamp) {
        SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String currentDate = dateSdf.format(System.currentTimeMillis());
        // Subtracts exactly 24 hours and compares day strings, so the result is true when
        // timeStamp lies on the day after today. For example, a stamp at 09:00 tomorrow becomes
        // 09:00 today and matches.
        String yesterday = dateSdf.format(timeStamp - 24 * 3600 * 1000);
        return yesterday.equals(currentDate);
    }

    public static String formatDateTime(long timeStamp) {
        String time = "";
        Date date = new Date(timeStamp);
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm", Locale.getDefault());
        time = format.format(date);
        return time;
    }

    public static String formatTime(long timeStamp) {
        Date date = new Date(timeStamp);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean isToday(long timeStamp) {
        Date date = new Date(timeStamp);
        // The stamp and the current time are both reduced to yyyy-MM-dd strings, so any two
        // instants on the same local day match.
        SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = dateSdf.format(new Date());
        return dateSdf.format(date).equals(today);
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(timeStamp);
    }

    public static long parseDateTime(String date) {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        try {
            // The text is read as local time because the pattern has no zone field; parse(String)
            // ignores anything after the milliseconds.
            return format.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure returns 0, the same value the epoch itself would give.
        return 0;
    }

    public static long parseDateSeconds(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
        try {
            // Returns whole seconds at local midnight of the given day. Any exception, not only a
            // parse error, yields 0.
            return format.parse(date).getTime() / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static boolean isToday(String date) {
        Calendar current = Calendar.getInstance();
        current.setTime(new Date(System.currentTimeMillis()));

        Date tmp = null;
        Calendar differ = Calendar.getInstance();
        try {
            // A failed parse leaves tmp null, so the method returns false.
            tmp = DateUtils.getThreadLocalDateFormat().parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtils.logWtf(TAG, "isToday parse exception");
        }
        if (tmp == null) {
            return false;
        }
        differ.setTime(tmp);
        // Same year and same day-of-year means the same calendar day.
        boolean result = differ.get(Calendar.YEAR) == current.get(Calendar.YEAR) &&
                differ.get(Calendar.DAY_OF_YEAR) - current.get(Calendar.DAY_OF_YEAR) == 0;
        return result;
    }

    public static boolean isTomorrow(String date) {
        Calendar current = Calendar.getInstance();
        current.setTime(new Date(System.currentTimeMillis()));

        Date tmp = null;
        Calendar differ = Calendar.getInstance();
        try {
            tmp = DateUtils.getThreadLocalDateFormat().parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            LogUtils.logWtf(TAG, "isTomorrow parse exception");
        }
        if (tmp == null) {
            return false;
        }
        differ.setTime(tmp);
        // Tomorrow means a day-of-year exactly one greater within the same year, so the first day
        // of the next year never counts.
        boolean result = differ.get(Calendar.YEAR) == current.get(Calendar.YEAR) &&
                differ.get(Calendar.DAY_OF_YEAR) - current.get(Calendar.DAY_OF_YEAR) == 1;
        return result;
    }

    public static boolean isSameDay(Date date1, Date date2) {
        // A null for either date throws IllegalArgumentException rather than returning false.
        if (date1 != null && date2 != null) {
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTime(date1);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(date2);
            return isSameDay(calendar1, calendar2);
        } else {
            throw new IllegalArgumentException("The dates must not be null");
        }
    }

    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        if (calendar1 != null && calendar2 != null) {
            // Era is compared too, so equal year numbers in different eras do not match.
            return calendar1.get(Calendar.ERA) == calendar2.get(Calendar.ERA) && calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
        } else {
            throw new IllegalArgumentException("The dates must not be null");
        }
    }

    public static boolean isToday(Date date) {
        // The date is passed straight through, so a null date throws IllegalArgumentException.
        return isSameDay(date, Calendar.getInstance().getTime());
    }

    public static boolean isParsedDateBefore(String date, long time) {
        // A zero time always yields false. Otherwise time is treated as seconds, to match
        // parseDateSeconds. An unparseable date gives 0 and so counts as before any positive time.
        if (time == 0) {
            return false;
        }
        return parseDateSeconds(date) <= time;
    }

}

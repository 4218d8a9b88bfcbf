// Stand-in for AndroidPicker's DatePicker (cn.qqtheme.framework, served from JCenter/JitPack
// only, not Maven Central): the year-month-day picker, shown as the platform DatePickerDialog.
// Styling calls are kept and have no effect; a pick reports zero-padded year, month and day.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker {
    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    private final Activity activity;
    private int startYear = 1900, startMonth = 1, startDay = 1;
    private int endYear = 2100, endMonth = 12, endDay = 31;
    private int year = 1990, month = 1, day = 1;
    private boolean cancelOnTouchOutside;
    private CharSequence title;
    private OnYearMonthDayPickListener pickListener;
    private OnWheelListener wheelListener;
    private DatePickerDialog dialog;

    public DatePicker(Activity activity) {
        this.activity = activity;
    }

    public void setRangeStart(int year, int month, int day) {
        startYear = year;
        startMonth = month;
        startDay = day;
    }

    public void setRangeEnd(int year, int month, int day) {
        endYear = year;
        endMonth = month;
        endDay = day;
    }

    public void setSelectedItem(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public String getSelectedYear() {
        return String.format(Locale.US, "%04d", year);
    }

    public String getSelectedMonth() {
        return String.format(Locale.US, "%02d", month);
    }

    public String getSelectedDay() {
        return String.format(Locale.US, "%02d", day);
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        this.pickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        this.wheelListener = listener;
    }

    public void setTitleText(CharSequence title) {
        this.title = title;
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        this.cancelOnTouchOutside = cancel;
    }

    public void setUseWeight(boolean useWeight) {
    }

    public void setTopPadding(int padding) {
    }

    public void setContentPadding(int left, int right) {
    }

    public void setTopLineColor(int color) {
    }

    public void setLabelTextColor(int color) {
    }

    public void setTopBackgroundColor(int color) {
    }

    public void setTitleTextColor(int color) {
    }

    public void setCancelTextColor(int color) {
    }

    public void setSubmitTextColor(int color) {
    }

    public void setDividerColor(int color) {
    }

    public void setBackgroundColor(int color) {
    }

    public void setTextColor(int selected, int normal) {
    }

    /**
     * Ignored in this stub, while in AndroidPicker it stops the wheels from wrapping from the last
     * item back to the first.
     */
    public void setCycleDisable(boolean disable) {
    }

    public void show() {
        dialog = new DatePickerDialog(activity, (view, y, m, d) -> {
            setSelectedItem(y, m + 1, d);
            if (pickListener != null) {
                pickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
            }
        }, year, month - 1, day);
        Calendar min = Calendar.getInstance();
        min.set(startYear, startMonth - 1, startDay);
        Calendar max = Calendar.getInstance();
        max.set(endYear, endMonth - 1, endDay);
        dialog.getDatePicker().setMinDate(min.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        dialog.getDatePicker().init(year, month - 1, day, (view, y, m, d) -> {
            if (wheelListener == null) {
                return;
            }
            if (y != year) {
                year = y;
                wheelListener.onYearWheeled(y - startYear, getSelectedYear());
            }
            if (m + 1 != month) {
                month = m + 1;
                wheelListener.onMonthWheeled(m, getSelectedMonth());
            }
            if (d != day) {
                day = d;
                wheelListener.onDayWheeled(d - 1, getSelectedDay());
            }
        });
        if (title != null) {
            dialog.setTitle(title);
        }
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
    }
}

/*
 * Holds a twenty-eight-day task run: a per-day list indexed from 0, today's index into it, success
 * days, total award received and remaining days. Accessors read entries by index and cast long
 * values to int; today counts as finished once its progress id is nonzero, and as paid once award
 * status is also 2.
 */
package com.belraren.mobile.model.task;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class TwentyEightTaskInfo {
    @JSONField(name = "success_days") public long successDays;
    @JSONField(name = "get_award_total") public long receivedBonus;
    @JSONField(name = "today_index") public long todayIndex;
    @JSONField(name = "list") public ArrayList<DailyData> twentyEightList;
    @JSONField(name = "remaining_days") public long remainingDays;

    /**
     * day is a zero-based list index; an index outside the list throws IndexOutOfBoundsException.
     */
    public int getMoney (int day) {
        return (int)twentyEightList.get(day).money;
    }
    public long getProgressId (int day) {
        return twentyEightList.get(day).progressId;
    }
    public int getSuccessDay() {
        return (int)successDays;
    }
    public int getTodayIndex() {
        return (int)todayIndex;
    }
    public int getTodayMoney() {
        return (int)twentyEightList.get((int)todayIndex).money;
    }
    /**
     * Reads todayIndex+1, so with a 28-entry list and todayIndex 27 it asks for index 28 and
     * throws.
     */
    public int getTomorrowMoney() {
        return (int)twentyEightList.get((int)todayIndex+1).money;
    }
    public boolean isLastDay() {
        // 27 is the last index of 28 zero-based days.
        return todayIndex == 27;
    }
    public boolean isTodayTaskFinished() {
        return twentyEightList.get((int)todayIndex).progressId != 0;
    }
    public boolean isTodayMoneyReceived() {
        DailyData todayData = twentyEightList.get((int)todayIndex);
        return todayData.progressId!= 0 && todayData.awardStatus == 2;
    }
    public void setTodayProgressId(long progressId) {
        // A nonzero id set here makes isTodayTaskFinished return true.
        twentyEightList.get((int)todayIndex).progressId = progressId;
    }

    public static class DailyData {
        @JSONField(name = "amount") public long money;
        @JSONField(name = "progress_id") public long progressId;
        @JSONField(name = "award_status") public long awardStatus;
    }
}

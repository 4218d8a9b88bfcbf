/*
 * Task center data: task lists grouped as newbie, routine, treasure chest and luck-user, plus the
 * twenty-eight-day task block. Each Task carries type, status and link-type constants, an award
 * type and amount, expiry and countdown, and a button link whose meaning link_type selects.
 * LuckTask extends Task with a show time, rules, button messages and per-condition progress, and
 * adds a completed status.
 */
package com.belraren.mobile.model.task;

import java.util.List;

public class TaskInfo {

    public static class Task {
        public static final int TYPE_NORMAL                 = 0;
        public static final int TYPE_PUSH_PROMPT            = 1;
        public static final int TYPE_LUNAR_RED_ENVELOPE     = 2;

        /**
         * Status codes run 0 to 2; STATUS_NOT_DRAW is 1, the value the status note calls
         * unclaimed.
         */
        public static final int STATUS_NOT_DONE             = 0;
        public static final int STATUS_NOT_DRAW             = 1;
        public static final int STATUS_FINISHED             = 2;

        public static final int LINK_TYPE_H5                     = 0;
        public static final int LINK_TYPE_DEEPLINK               = 1;
        public static final int LINK_TYPE_TO_NOTIFICATION_PAGE   = 2;

        public long id;
        public String name;
        public String description;
        public int award_type;
        public double amount;
        public long expired_at;
        public int expired_in;
        public String progress;
        public int type;
        /**
         * Compare against the STATUS constants above; LuckTask entries may also hold 3.
         */
        public int status;  // 1表示未领取    2表示已领取
        public long countdown_sec;
        public String action_wording;
        public String link_detail;
        public int link_type;   // 1为deeplink对应link_detail， 2为toast通知对应link_detail，  其他为其他H5路由

    }

    public static class TaskRules {
        public String title;
        public List<String> desc;
    }

    public static class SubTaskProgress {
        public boolean result;   // true 或者 false
        public String progress;  // 0 到 100
    }

    public static class LuckProgressDetail {
        public SubTaskProgress upload;
        public SubTaskProgress rocket;
        public SubTaskProgress week;
    }

    public static class LuckTask extends Task {
        public long start_showtime;
        public TaskRules toast_desc;
        public List<String> button_message;
        public LuckProgressDetail progress_detail;

        /**
         * Extends the base Task status codes 0 to 2 with a fourth value, 3.
         */
        public static final int STATUS_COMPLETED               = 3;
    }

    public TwentyEightTaskInfo twentyEightTaskInfo;
    public List<Task> Newbie;
    public List<Task> Routine;
    public List<Task> treasure_chest;
    public List<LuckTask> luckUser;
}

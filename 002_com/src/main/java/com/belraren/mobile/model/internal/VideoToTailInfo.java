/*
 * Holds a list of log entries, each with a reason, a nickname and a numeric update time.
 */
package com.belraren.mobile.model.internal;

import java.util.List;

public class VideoToTailInfo { //历史降级记录

    public List<HistoryLog> logs;

    public static class HistoryLog {
        public String reason;
        public String nickname;
        public long update_time;
    }

}

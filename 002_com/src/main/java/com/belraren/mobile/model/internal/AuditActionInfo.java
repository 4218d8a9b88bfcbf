/*
 * Holds a video audit action log, each entry a time string and an action string.
 */
package com.belraren.mobile.model.internal;

import java.util.List;

public class AuditActionInfo { //视频审核操作记录

    public List<ActionInfo> action_log;

    public static class ActionInfo {
        public String time;
        public String action;
    }

}

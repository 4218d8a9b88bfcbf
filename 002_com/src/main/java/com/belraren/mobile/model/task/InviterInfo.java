/*
 * Invite record linking inviter and invitee with sequence and timestamps, plus the award granted,
 * whose amount here is text rather than a number.
 */
package com.belraren.mobile.model.task;

public class InviterInfo {
    public Inviter inviter;
    public Award award;

    public static class Inviter {
        public long id;
        public String inviter;
        public String invitee;
        public int sequence;
        public String create_time;
        public String update_time;
    }

    public static class Award {
        public int award_type;
        public String amount;
    }
}

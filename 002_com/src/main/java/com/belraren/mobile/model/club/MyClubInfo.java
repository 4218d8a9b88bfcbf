/*
 * Paged list of clubs with total and has_more, each Content summarizing one club.
 */
package com.belraren.mobile.model.club;

import java.util.List;

public class MyClubInfo {

    public int total;
    public boolean has_more;
    public List<Content> list;

    public static class Content {

        public String club_id;
        public int type;
        public String title;
        public String description;
        public String cover;
        public int member_count;
        public String create_time;
        public String owner;
        /**
         * A boxed Boolean, so it is null when never set, unlike the int is_owner in ClubInfo.
         */
        public Boolean is_owner;
    }
}

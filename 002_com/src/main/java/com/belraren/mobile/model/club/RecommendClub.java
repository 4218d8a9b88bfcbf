/*
 * Recommended clubs with a total but no has_more flag. Each Content carries followee and member
 * counts and a list of followees, each known only by nickname.
 */
package com.belraren.mobile.model.club;

import java.util.List;

public class RecommendClub {

    public int total;
    public List<Content> list;

    public static class Followee {
        public String nickname;
    }

    public static class Content {

        public String club_id;
        public String title;
        public String description;
        public String cover;
        public int followee_count;
        public int member_count;
        public List<Followee> followees;
    }
}

/*
 * Three separately paged candidate lists, friend, follower and followee, each with its own
 * has_more flag.
 */
package com.belraren.mobile.model.club;

import java.util.List;

public class RecommendClubMemberList {

    public Content friend;
    public Content follower;
    public Content followee;

    public static class Content {
        public boolean has_more;
        public List<RecommendClubMember> list;
    }
}

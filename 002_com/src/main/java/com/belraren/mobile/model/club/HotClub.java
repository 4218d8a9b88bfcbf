/*
 * Paged hot-club list with total and has_more. Each Content gives id, title, description, cover
 * and member count.
 */
package com.belraren.mobile.model.club;

import java.util.List;

public class HotClub {

    public int total;
    public boolean has_more;
    public List<Content> list;

    public static class Content {

        public String club_id;
        public String title;
        public String description;
        public String cover;
        public int member_count;
    }
}

/*
 * The list field is named announcement, in the singular, and has_more tells whether another page
 * follows; create_time stays a string.
 */
package com.belraren.mobile.model.message;

import java.util.List;

/** One page of an official account's announcements. */
public class OfficialAnnouncementInfo {
    public List<Announcement> announcement;
    public boolean has_more;

    public static class Announcement {
        public long id;
        public String content;
        public String image_url;
        public String link;
        public String create_time;
    }
}

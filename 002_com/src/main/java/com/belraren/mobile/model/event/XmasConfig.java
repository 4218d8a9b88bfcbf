/*
 * Holds a list of event entries, each a nested Event with display text, colour strings, link
 * settings, progress strings and int codes. There are no methods, and every field is public and
 * mutable.
 */
package com.belraren.mobile.model.event;

import java.util.List;

public class XmasConfig {
    /**
     * Null until assigned, so check it before iterating.
     */
    public List<Event> events;

    /**
     * Static, so it can be created without an XmasConfig instance.
     */
    public static class Event {
        public long id;
        public String name;
        public String description;
        public int status;
        public int link_type;
        public String link_action;
        public String link_detail;
        public String link_status;
        public List<String> progresses;
        public String bg_url;
        public String name_color;
        public String description_color;
        public String action_wording;
        public String action_bg_color;
        public String action_word_color;
        public int award_type;
    }
}

/*
 * Wraps a list of interest options, each with an interest_id, a display name and a cover.
 */
package com.belraren.mobile.model.personal;

import java.util.List;

@SuppressWarnings("CanBeFinal")
public class UserInterest {
    public List<Option> options;

    public static class Option {
        public int interest_id;
        public String display_name;
        public String cover;
    }
}

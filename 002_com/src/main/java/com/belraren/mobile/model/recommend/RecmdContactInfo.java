/*
 * Holds a total count, one list of Recommend entries and a has_more flag; each entry extends
 * ViewTypeInfo and so carries a view type.
 */
package com.belraren.mobile.model.recommend;

import com.belraren.mobile.ui.recommend.ViewTypeInfo;

import java.util.List;

public class RecmdContactInfo {
    public int total;
    public List<Recommend> data;
    public boolean has_more;

    public static class Recommend extends ViewTypeInfo {
        public long user_id;
        public boolean has_im;
        public String nick_name;
        public String avatar;
        public int invite_total;
        public String contacts_name;
        public boolean followed;

        /**
         * Stamps every instance built through this no-arg constructor with view type 1, so callers
         * need not set it on each entry.
         */
        public Recommend() {
            this.viewType = 1;
        }
    }
}

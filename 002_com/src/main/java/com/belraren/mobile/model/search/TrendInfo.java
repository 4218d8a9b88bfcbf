/*
 * List of trending tags, each with id, name, tag cover and a user avatar.
 */
package com.belraren.mobile.model.search;

import java.util.ArrayList;
import java.util.List;

public class TrendInfo {
    public List<TrendResultInfo> results = new ArrayList<>();

    /**
     * A non-static inner class, so each instance is tied to an enclosing TrendInfo.
     */
    public class TrendResultInfo {
        public long id;
        public String name;
        public String tag_cover_url;
        public String user_avatar;
    }
}

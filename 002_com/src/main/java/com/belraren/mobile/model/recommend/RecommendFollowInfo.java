/*
 * Wraps a list of User entries, each extending ViewTypeInfo, with profile data, follow state and
 * follower and recording counts.
 */
package com.belraren.mobile.model.recommend;

import com.belraren.mobile.ui.recommend.ViewTypeInfo;

import java.util.List;

public class RecommendFollowInfo {
    public List<User> users;

    /**
     * Unlike RecmdContactInfo.Recommend, this sets no view type, so it keeps whatever value
     * ViewTypeInfo starts with; here user_id is a String.
     */
    public static class User extends ViewTypeInfo {
        public String user_id;
        public String avatar;
        public String nick_name;
        public String reason;
        public boolean followed;
        public long follower_count;
        public long recording_count;
    }
}

/*
 * One page of user search results; each hit carries ids, nickname, avatar, label type, signature
 * and a follow flag.
 */
package com.belraren.mobile.model.search;

import com.belraren.mobile.model.personal.UserInfo;

import java.util.List;

public class SearchUserInfo {
    public long total;
    public boolean has_more;
    public List<SearchResultInfo> results;

    public SearchUserInfo() {}

    public SearchUserInfo(List<SearchResultInfo> results) {
        this.results = results;
    }

    public static class SearchResultInfo {
        public String user_id;
        public String moyin_id;
        public String nick_name;
        public String avatar;
        public UserInfo.LabelTypes new_type;
        public String signature;
        /**
         * True when the viewing user already follows this user.
         */
        public boolean followed;
    }
}

/*
 * One page of club search results, with a total count and a has_more flag for paging.
 */
package com.belraren.mobile.model.search;

import java.util.List;

public class SearchClubInfo {
    public long total;
    public boolean has_more;
    public List<SearchResultInfo> results;

    /**
     * The no-arg constructor leaves results null; the other stores the given list as is.
     */
    public SearchClubInfo() {}

    public SearchClubInfo(List<SearchResultInfo> results) {
        this.results = results;
    }

    /**
     * One club hit: id, cover, name, member and post counts, and description.
     */
    public static class SearchResultInfo {
        public String id;               // 圈子 ID
        public String cover;            // 圈子封面 URL
        public String title;            // 圈子名称
        public int member_count;        // 圈子成员数量
        public int story_count;         // 圈子动态数量
        public String description;      // 圈子描述
    }
}

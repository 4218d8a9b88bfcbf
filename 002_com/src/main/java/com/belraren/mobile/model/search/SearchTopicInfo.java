/*
 * One page of topic search results with a total count and paging flag; each topic has an id, name,
 * description and total.
 */
package com.belraren.mobile.model.search;

import java.util.List;

public class SearchTopicInfo {
    public long total;
    public boolean has_more;
    public List<TopicResult> results;

    public SearchTopicInfo() {}

    public SearchTopicInfo(List<TopicResult> results) {
        this.results = results;
    }

    public static class TopicResult {
        public long id;
        public String name;
        public String description;
        public int total;
    }
}

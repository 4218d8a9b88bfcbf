/*
 * One page of videos under a tag, with page numbers, total count and a has_more flag.
 */
package com.belraren.mobile.model.tag;

import com.belraren.mobile.model.video.VideoInfo;

import java.util.List;

public class TagWorksInfo {
    public Pagination pagination;
    public boolean has_more;
    public List<VideoInfo> recordings_info;

    public class Pagination {
        public int total;
        public int current_page;
        public int last_page;
    }
}

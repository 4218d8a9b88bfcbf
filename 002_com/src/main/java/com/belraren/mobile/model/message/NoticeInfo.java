package com.belraren.mobile.model.message;

import java.util.List;

/** Answer of MessageApi.getNotices: the official publishers and the unread counts. */
public class NoticeInfo {
    public List<OfficialPublisherInfo> official_announcements;
    public long like_count;
    public long comment_count;
    public long mentioned_count;
}

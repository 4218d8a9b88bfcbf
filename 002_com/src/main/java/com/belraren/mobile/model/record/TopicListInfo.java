/*
 * Wraps a list of TopicItemInfo and a has_more flag.
 */
package com.belraren.mobile.model.record;

import com.belraren.mobile.model.topic.TopicItemInfo;

import java.util.List;

/**
 * 话题信息列表
 */
public class TopicListInfo {
    public boolean has_more;

    public List<TopicItemInfo> topics;
}

/*
 * Holds a topic's id, name, tag url and faceUId, built from one of two source types by the static
 * build overloads.
 */
package com.belraren.mobile.model.record;

import com.belraren.mobile.model.topic.TopicCollection;
import com.belraren.mobile.model.topic.TopicItemInfo;

import java.io.Serializable;

/**
 * 话题信息
 */
public class TOPInfo implements Serializable {

    private static final long serialVersionUID = 8743401910382193992L;

    public String topicId;

    public String topicName; //# 标签

    public String topicTagUrl;

    public int faceUId;

    /**
     * Copies from a TopicItemInfo. String.valueOf turns the id into text, so a numeric id 42
     * becomes "42". A null item throws NullPointerException.
     */
    public static TOPInfo build(TopicItemInfo item) {
        TOPInfo top = new TOPInfo();
        top.topicId = String.valueOf(item.id);
        top.topicName = item.name;
        top.faceUId = item.faceu_id;
        top.topicTagUrl = item.tag_cover_url;
        return top;
    }

    /**
     * Same mapping as the TopicItemInfo overload, but it reads topic_id and topic_name from a
     * collection item.
     */
    public static TOPInfo build(TopicCollection.TopicCollectionItem topicCollectionItem) {
        TOPInfo top = new TOPInfo();
        top.topicId = String.valueOf(topicCollectionItem.topic_id);
        top.topicName = topicCollectionItem.topic_name;
        top.faceUId = topicCollectionItem.faceu_id;
        top.topicTagUrl = topicCollectionItem.tag_cover_url;
        return top;
    }

}

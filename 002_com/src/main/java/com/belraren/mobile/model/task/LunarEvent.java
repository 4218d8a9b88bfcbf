/*
 * Lunar event config: the SUPPORT_FACEU_IDS string, a link, and a topic collection item.
 */
package com.belraren.mobile.model.task;

import com.belraren.mobile.model.topic.TopicCollection;

public class LunarEvent {
    public String SUPPORT_FACEU_IDS;
    public String link;
    public TopicCollection.TopicCollectionItem topic;
}

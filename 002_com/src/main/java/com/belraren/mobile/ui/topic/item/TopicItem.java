/*
 * Plain row model for topic lists; payload can hold any object.
 */
package com.belraren.mobile.ui.topic.item;

public class TopicItem {
    public int type;
    public String title;
    public String subtitle;
    public long timestamp;
    public Object payload;
}

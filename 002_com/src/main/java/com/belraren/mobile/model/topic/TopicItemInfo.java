/*
 * Serializable topic summary that both VideoInfo and TopicInfo reference: id, name, cover, linked
 * song and faceu, and a hot flag.
 */
package com.belraren.mobile.model.topic;

import java.io.Serializable;

public class TopicItemInfo implements Serializable {

	public long id;
	public String name;
	public String user_avatar;
	public long total;
	public String description;
	public String tag_cover_url;
	public String song_id;
	public int faceu_id;
	public boolean is_hot_topic;
}

/*
 * Payload for one topic collection entry, named after its snake_case JSON keys. The nested item
 * gathers topic, song, singer, faceu and link fields.
 */
package com.belraren.mobile.model.topic;

public class TopicCollection {
	public TopicCollectionItem topic;

	public static class TopicCollectionItem {
		public long topic_id;
		public long total;
		public int singer_id;
		public int faceu_id;
		/**
		 * song_id is held as a String here, while topic_id is a long.
		 */
		public String song_id;
		public String song_name;
		public String song_cover;
		public String song_url;
		public String topic_name;
		public String topic_description;
		public String topic_cover;
		public String topic_author;
		public String topic_author_avatar;
		public String singer_name;
		public String hyper_text;
		public String hyper_link;
		public String tag_cover_url;
	}
}

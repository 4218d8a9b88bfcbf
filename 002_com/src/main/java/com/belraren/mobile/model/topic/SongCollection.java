/*
 * Payload for one song collection entry, with fields named after the snake_case JSON keys.
 */
package com.belraren.mobile.model.topic;

public class SongCollection {
	public SongCollectionItem song;

	/**
	 * Non-static inner class, so each instance belongs to an enclosing SongCollection.
	 */
	public class SongCollectionItem {
		public long song_id;
		public long total;
		public String song_name;
		public int singer_id;
		public String singer_name;
		public boolean is_favorite;
		public String song_cover;
		public String song_url;
	}
}

/*
 * Watch log entry for a video, holding a watched_at time and an already_watched int flag.
 */
package com.belraren.mobile.model.video;

public class WatchedVideo {

	public class Record {

		public long watched_at;

		public int already_watched;
	}

	public Record watch_log;
}

/*
 * Plain video record holding song, singer, user and topic ids as strings, plus a url and cover
 * urls.
 */
package com.belraren.mobile.model.video;

public class RecordInfo {

	public String id;

	public String song_id;

	public String singer_id;

	public String user_id;

	public String topic_id;

	public String topic_name;

	public String description;

	public String url;

	public String static_cover_url;

	public String dynamic_cover_url;
}

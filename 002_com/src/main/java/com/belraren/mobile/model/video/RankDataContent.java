/*
 * One ranking entry with position, video covers and author. hot_diff is a string, while rank_diff
 * is an int.
 */
package com.belraren.mobile.model.video;

public class RankDataContent {

	public int rank;

	public String recording_id;

	public String static_cover;

	public String dynamic_cover;

	public String user_id;

	public String avatar;

	public String nick_name;

	public String hot_diff;

	public int rank_diff;

	public String description;
	public String type_image;
}

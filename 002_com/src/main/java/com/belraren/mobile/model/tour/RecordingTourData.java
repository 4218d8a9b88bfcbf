/*
 * One tour entry whose type string is compared with the TYPE constants, plus an id, an image url
 * and an optional song list.
 */
package com.belraren.mobile.model.tour;

import java.util.List;

public class RecordingTourData {

	public static final String TYPE_TEMPLATE = "template";

	public static final String TYPE_MUSIC = "music";

	public static final String TYPE_RECORD = "record";

	public static final String TYPE_CLUB = "club_record";

	public String type;

	public int id;

	public String image_url;

	public List<NewSong> songs;

	/**
	 * Joins the song names with four spaces and no trailing separator, so songs A, B and C give "A
	 * B    C". A null or empty list returns null, not an empty string.
	 */
	public String getSongsDisplayMessage() {

		if (songs == null || songs.size() == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		int lastIndex = songs.size() - 1;
		for (int i = 0; i < songs.size(); i++) {
			sb.append(songs.get(i).name);
			if (i != lastIndex) {
				sb.append("    ");
			}
		}
		return sb.toString();
	}
}

/*
 * Serializable song details; MusicInfo copies one SongInfo onto every video of a music page.
 */
package com.belraren.mobile.model.video;

import java.io.Serializable;

public class SongInfo implements Serializable {

	private static final long serialVersionUID = -3444632032014352290L;

	public String id;

	public String name;

	public String singer;

	public String singer_id;

	public String url;

	public String description;

	public String cover;

	public long duration;

	public int status;
}

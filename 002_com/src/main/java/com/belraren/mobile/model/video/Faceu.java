package com.belraren.mobile.model.video;

public class Faceu {

	/**
	 * Holds only the id. VideoInfo.faceus holds a list of these.
	 */
	public int id;

}

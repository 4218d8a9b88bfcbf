package com.belraren.mobile.model.video;

public class FaceuInfo {
	/**
	 * The id is a long here, while Faceu.id is an int.
	 */
	public long id;
	public String name;
}

/*
 * Minimal song entry inside a tour item, with create_time kept as a string.
 */
package com.belraren.mobile.model.tour;

public class NewSong {
	
	public String id;
	public String name;
	public String create_time;
}

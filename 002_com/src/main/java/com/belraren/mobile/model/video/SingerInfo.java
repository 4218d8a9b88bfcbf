/*
 * Serializable singer id and name with a fixed serialVersionUID.
 */
package com.belraren.mobile.model.video;

import java.io.Serializable;

public class SingerInfo implements Serializable {

	private static final long serialVersionUID = 6356201924830205019L;

	public String id;

	public String name;
}

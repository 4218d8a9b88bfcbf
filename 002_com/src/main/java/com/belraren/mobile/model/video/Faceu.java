/*
 * Serializable reference to a faceu by its integer id, listed on VideoInfo.
 */
package com.belraren.mobile.model.video;

import java.io.Serializable;

public class Faceu implements Serializable {

	public int id;

}

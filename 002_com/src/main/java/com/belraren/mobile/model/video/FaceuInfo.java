/*
 * Serializable faceu id and name, read from a video's faceu_info list.
 */
package com.belraren.mobile.model.video;

import java.io.Serializable;

public class FaceuInfo implements Serializable {
	public long id;
	public String name;
}

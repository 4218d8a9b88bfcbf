/*
 * One callback with no arguments; the listener learns only that decodeSucceed was called.
 */
package com.dravilix.encoder.filter.utils.image;

public interface AnimFilterCallback {
	public void decodeSucceed();
}

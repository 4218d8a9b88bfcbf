/*
 * Callback receiving the new position as a single integer index.
 */
package com.belraren.mobile.ui.video.gallery;

public interface OnPositionChangedListener {
	void onPositionChanged(int position);
}

/*
 * Plain mutable holder for filter settings: encoder mode, orientation, front-camera flip,
 * landscape and preview flags, each read and written through its own getter and setter with no
 * checks.
 */
package com.dravilix.encoder.filter.entity;

public class FilterParams {
	
	/**
	 * Until a setter runs, each field keeps the Java default: 0 for the ints, false for the
	 * booleans.
	 */
	private int encoderMode;
	private int orientation;
	private boolean flipFrontCamera;
	private boolean landscape;
	private boolean videoEditPreview = false;//java层通知filter当前是否是在预览模式
	
	public int getEncoderMode() {
		return encoderMode;
	}
	public int getOrientation() {
		return orientation;
	}

	public boolean isFlipFrontCamera() {
		return flipFrontCamera;
	}
	public boolean isLandscape() {
		return landscape;
	}
	public void setEncoderMode(int mode) {
		this.encoderMode = mode;
	}
	public void setFlipFrontCamera(boolean flip) {
		this.flipFrontCamera = flip;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
	public void setVideoEditPreview(boolean preview){

		videoEditPreview = preview;
	}

	public boolean getVideoEditPreview(){

		return videoEditPreview;
	}
}

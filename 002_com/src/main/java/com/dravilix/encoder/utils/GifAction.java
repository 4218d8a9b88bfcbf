/*
 * Callback reporting a GIF parse status with its frame index.
 */
package com.dravilix.encoder.utils;

/**
 * GIF帧动画回调接口
 */
public interface GifAction {

	public void parseOk(boolean parseStatus, int frameIndex);
}

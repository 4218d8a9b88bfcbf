/*
 * Callbacks from a capture device: raw video and audio buffers, frame and size events and mux
 * completion, plus queries the device makes for a frame PTS and a Context.
 */
package com.dravilix.encoder.interfaces;

import android.content.Context;

public interface OnDeviceCallback {
    void onVideoOrigData(byte[]data,int width,int height,int rotation,int length,long ts);
    void onAudioOrigData(byte[]data,int length,long ts);

    void onSurfaceFrameAvailable(long ts);
    void onVideoSizeChange(int width, int height);
    void onFirstVideoFrameSent(long ts);
    void onFirstVideoFrameAvailable();

    void onPreviewSizeChanged(int width,int height);
    void onMuxFinished(String path, int result);

    long getFramePTS();
    Context getContext();
}

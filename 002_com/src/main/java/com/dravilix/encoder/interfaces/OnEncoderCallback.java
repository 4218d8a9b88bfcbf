/*
 * Receives encoded video and audio output with EOS and sync flags and size changes, plus recycle
 * calls for video and audio byte buffers.
 */
package com.dravilix.encoder.interfaces;

public interface OnEncoderCallback {
    boolean onVideoEncode(int eosFalg, int syncFlag, byte[]data, long pts, long dts);
    boolean onAudioEncode(int eosFlag,int syncFlag,byte[]data,long pts,long dts,int dataSize);

    void onVideoSizeChange(int width, int height);

    void recycleVideoData(byte[]data);
    void recycleAudioData(byte[]data);
}

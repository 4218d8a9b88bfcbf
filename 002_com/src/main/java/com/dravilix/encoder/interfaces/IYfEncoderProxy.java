/*
 * Encoder contract: start it with Params, push raw video frames and audio buffers with timestamps,
 * then stop it.
 */
package com.dravilix.encoder.interfaces;

import com.dravilix.encoder.entity.Params;

public interface IYfEncoderProxy {
    public boolean startEncoder(Params param);
    public boolean stopEncoder();

    public void sendVideoData(byte[] dataArray,int width,int height,int rotation,long pts);
    public void sendAudioData(byte[] dataArray,int dataSize,long pts);
}

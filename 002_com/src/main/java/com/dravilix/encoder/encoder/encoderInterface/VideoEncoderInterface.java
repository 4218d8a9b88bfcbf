/*
 * Callback for encoded video bytes with pts and dts, frame size changes, and a byte-array
 * hand-back method.
 */
package com.dravilix.encoder.encoder.encoderInterface;

public interface VideoEncoderInterface {
    boolean onVideoEncoded(int type, int inputTimes, byte[] data, long pts, long dts);
    void onVideoSizeChange(int width, int height);
    void recycleData(byte[] data);

}

/*
 * Callback for encoded audio bytes with pts and dts, plus a byte-array hand-back method.
 */
package com.dravilix.encoder.encoder.encoderInterface;

public interface AudioEncoderInterface {
    boolean onAudioEncoded(int type, int inputTimes, byte[] data, long pts, long dts);

    void recycleData(byte[] data);
}

/*
 * Contract for a segmentation model: its input and output dimensions, three ways to produce a byte
 * mask, profiling data, a validity flag and close.
 */
package com.jalmevia.LangAIKit;

import org.json.JSONObject;

public interface PortraitModel {

    int getChannels();

    int getInputWidth();

    void close();

    byte[] simulate(int ms);

    byte[] segmentFrame(long requestedTimestampMs, int rotateDegrees);

    byte[] segmentPixels(int[] pixels);

    int getBatchSize();

    int getFeatureSize();

    int getOutputWidth();

    int getOutputSpan();

    int getInputHeight();

    JSONObject getProfile();

    boolean isModelValid();
}

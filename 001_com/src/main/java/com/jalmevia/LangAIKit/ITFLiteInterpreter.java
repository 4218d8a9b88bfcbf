/*
 * Contract for a model runner that takes a frame as packed int pixels or a native address with
 * stride, returns mask bytes, and reports geometry, threshold and metrics.
 */
package com.jalmevia.LangAIKit;

import org.json.JSONObject;

public interface ITFLiteInterpreter
{
    public byte[] run(int[] pixels);
    public byte[] run(long addr, int stride);
    public byte[] testRun(int sleepMillis);
    public void close();
    public int getInputWidth();
    public int getInputHeight();
    public int getInputChannels();
    public int getNumClasses();
    public int getMaskWidth();
    public int getMaskHeight();
    public int getThreshold();
    public JSONObject getProfileMetrics();
    public boolean isValid();

}

/*
 * A lazily created singleton that counts available frames and frames sent to the encoder. Results
 * are read as deltas since the last setInterruptPoint call. Each call stores that interval's sent
 * count in a five-slot ring and recomputes its variance. The counts are stable below 0.2 variance.
 */
package com.dravilix.encoder.utils;

public class FrameCounter {
    private static final String TAG = "Yf_FrameCounter";
    private static FrameCounter mInstance = null;
    private int frameAvailableCounter = 0;
    private int frameCounter = 0;
    private int avgCostTimeMs = 0;//编码一帧所用平均时间
    private int lastFrameAvailableCounter = 0;
    private int lastFrameCounter = 0;

    private boolean stable = false;

    private int MAX_CACHE_TIMES = 5;
    private double[] cacheAvgCounter = new double[MAX_CACHE_TIMES];
    private int cacheTimes = 0;
    /**
     * Starting at the maximum keeps isStable false until the first interrupt point.
     */
    private double variance = Double.MAX_VALUE;

    private FrameCounter(){

    }

    public static FrameCounter getInstance(){
        if(mInstance == null){
            mInstance = new FrameCounter();
        }

        return mInstance;
    }

    public void onFrameAvailable(long ms){
        frameAvailableCounter++;
        avgCostTimeMs += ms;
    }
    public void onFrameSentToEncoder(){
        frameCounter++;
    }

    public void setInterruptPoint(){
        // Unfilled slots stay 0 and raise the variance. After one interval of 30, {30,0,0,0,0}
        // gives 180 - 36 = 144.
        cacheAvgCounter[cacheTimes % MAX_CACHE_TIMES] = frameCounter-lastFrameCounter;
        variance = DataUtils.ComputeVariance(cacheAvgCounter);
        cacheTimes++;
        lastFrameAvailableCounter = frameAvailableCounter;
        lastFrameCounter = frameCounter;
        avgCostTimeMs = 0;
    }
    public int getFrameAvailable(){
        return frameAvailableCounter-lastFrameAvailableCounter;
    }
    public int getFrameSentToEncoder(){
        return frameCounter-lastFrameCounter;
    }
    public int getAvgCostTime(){
        // Integer division truncates; no new frames gives 0.
        return (frameAvailableCounter - lastFrameAvailableCounter == 0 ? 0 :avgCostTimeMs/(frameAvailableCounter - lastFrameAvailableCounter));
    }
    public void reset(){
        avgCostTimeMs = 0;
        frameCounter = 0;
        lastFrameCounter = 0;

        frameAvailableCounter = 0;
        lastFrameAvailableCounter = 0;

        cacheTimes = 0;
        cacheAvgCounter = new double[MAX_CACHE_TIMES];
    }
    public boolean isStable(){
        return variance < 0.2;
    }
    public int getStableFPS(){
        // While stable the slots are close, so the middle one stands for them all.
        return (isStable() ? (int)cacheAvgCounter[MAX_CACHE_TIMES/2] : 0);
    }
}

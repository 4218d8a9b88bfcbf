/*
 * Counts video views in a process-wide singleton and tells the listener true once the count
 * reaches eight and the DiscoveryVisitTracker reports a full day since its stored time.
 * setListener and setTracker must both be called before views arrive, because the threshold check
 * and onAdClosed call the tracker. After firing once, the controller stays silent until onAdClosed
 * refreshes the tracker time, zeroes the count and sends false.
 */
package com.belraren.mobile.ui.video;

public class AdFrequencyController {
    public interface AdFrequencyListener{
        void onFrequencyReached(boolean isReached);
    }

    /**
     * Views needed before the day check is consulted: the seventh call leaves viewCount at 7 and
     * never asks the tracker, while the eighth does.
     */
    private static final int VIEW_THRESHOLD = 8;
    private int            viewCount;
    private AdFrequencyListener  listener;
    private DiscoveryVisitTracker tracker;
    /**
     * Latch set when the listener is told true; while it is set, further views are neither counted
     * nor reported.
     */
    private boolean adTriggered;

    private final static class InstanceHolder{
        private static final AdFrequencyController INSTANCE = new AdFrequencyController();
    }

    public static AdFrequencyController getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private AdFrequencyController(){
        viewCount = 0;
        adTriggered = false;
    }

    public void setListener(AdFrequencyListener listener){
        this.listener = listener;
    }

    private boolean reachedThreshold(){
        return this.viewCount >= VIEW_THRESHOLD;
    }

    private boolean shouldTrigger(){
        return reachedThreshold() && tracker.isOneDayPassed();
    }

    public void setTracker(DiscoveryVisitTracker tracker){
        this.tracker = tracker;
    }

    public void onVideoViewed(){
        if(adTriggered){
            return;
        }
        // Views arriving before a listener is set are dropped without counting, so a listener set
        // later starts from the count reached so far.
        if(listener == null){
            return;
        }
        viewCount++;

        // Past the threshold but within the day, the count keeps rising and the check repeats on
        // every view, so the first view after the day has passed fires it.
        if (shouldTrigger()) {
            adTriggered = true;
            listener.onFrequencyReached(true);
        }
    }

    /**
     * 重置计数器状态
     */
    public void reset(){
        viewCount = 0;
        adTriggered = false;
    }

    /**
     * The tracker time is refreshed in memory even when no ad was triggered. The reset and the
     * false notification need both the latch and a listener, and the reset runs first so the
     * listener sees a zero count.
     */
    public void onAdClosed(){
        tracker.updateTimestamp();
        if(adTriggered){
            if(listener != null){
                reset();
                listener.onFrequencyReached(false);
            }
        }
    }

    /**
     * Writes the tracker's in-memory time to preferences; updateTimestamp alone does not persist
     * anything.
     */
    public void saveTimestamp(){
        tracker.saveTimestamp();
    }
}

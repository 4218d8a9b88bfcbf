/*
 * Pairs a recording id with an integer time.
 */
package com.belraren.mobile.model.reward;

/**
 * record
 */
public class WatchedVideoRecord {

    public String recording_id;
    public int time;

    /**
     * Declaring the two-argument constructor removes Java's implicit default one, so this no-arg
     * form keeps bare construction possible, with a null id and time 0.
     */
    public WatchedVideoRecord() {

    }

    @Override
    public String toString() {
        return "WatchedVideoRecord{" +
                "recording_id='" + recording_id + '\'' +
                ", time=" + time +
                '}';
    }

    public WatchedVideoRecord(String recording_id, int time) {
        this.recording_id = recording_id;
        this.time = time;
    }
}

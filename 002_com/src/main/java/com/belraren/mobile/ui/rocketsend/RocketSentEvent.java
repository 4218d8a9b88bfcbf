package com.belraren.mobile.ui.rocketsend;

/**
 * Event posted when a rocket was sent to one recording: the remaining count, its upper bound and
 * the recording it went to.
 */
public class RocketSentEvent {
    public int current;
    public int limit;
    public String recordingId;

    public RocketSentEvent(int current, int limit, String recordingId) {
        this.current = current;
        this.limit = limit;
        this.recordingId = recordingId;
    }
}

/*
 * Holds one snapshot of send timeout and window values; the constructor takes duration, timeout,
 * receive window, send window.
 */
package com.dravilix.net;

public class K2PRunInfo {
    public float sndRto;
    public float sndRtoDuration;
    public int sndWnd;
    public int rcvWnd;

    public K2PRunInfo(float sndRtoDuration, float sndRto, int rcvWnd, int sndWnd) {
        this.sndRto = sndRto;
        this.sndRtoDuration = sndRtoDuration;
        this.sndWnd = sndWnd;
        this.rcvWnd = rcvWnd;
    }
}

/*
 * Singleton, created through the holder class on the first getInstance call, that stores one
 * integer derived from a playback time.
 */
package com.belraren.mobile.ui.video;

/**
* Keeps a fifth of the given playback time.
*/
public class PlaybackScale {


    public static PlaybackScale getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final PlaybackScale INSTANCE = new PlaybackScale();
    }

    public void setScale(int playBackTime) {
        // Truncates toward zero, so 1003 gives 200.6 and stores 200; before any call getScale
        // returns 0.
        scale = (int) (playBackTime * 0.2);
    }

    private PlaybackScale(){

    }
    private int scale;

    public int getScale()
    {
        return scale;
    }
}

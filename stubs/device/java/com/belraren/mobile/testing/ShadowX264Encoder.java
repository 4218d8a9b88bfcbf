// Native library stand-in (Robolectric shadow): the x264 encoder behind SurfaceX264Encoder.
package com.belraren.mobile.testing;

import android.media.MediaCodec;

import com.belraren.shortvideosdk.encoder.impl.x264.SurfaceX264Encoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native x264 library behind SurfaceX264Encoder (its native methods otherwise answer
 * defaults): each picture filled is handed back at once as an encoded packet with the picture's pts, as the
 * library's callback does, plain (no real encoding). Registered in robolectric.properties.
 */
@Implements(SurfaceX264Encoder.class)
public class ShadowX264Encoder {

    private Object instance;
    private boolean first = true;

    @Implementation
    protected void initEncoder(Object instance) {
        this.instance = instance;
    }

    @Implementation
    protected int fillPicture(byte[] frame, long pts) {
        int flag = first ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
        first = false;
        SurfaceX264Encoder.onDataEncode(instance, flag, new byte[] {0, 0, 0, 1}, pts, pts);
        return 0;
    }
}

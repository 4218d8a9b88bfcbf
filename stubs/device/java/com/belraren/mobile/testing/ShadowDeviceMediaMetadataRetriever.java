// Device stand-in (Robolectric shadow): the phone's media retriever reading a recorded video's header.
package com.belraren.mobile.testing;

import android.media.MediaMetadataRetriever;

import com.belraren.shortvideosdk.muxer.jni.NativeMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Stand-in for the device's media retriever: a file with a header (the one the muxer stand-in writes, kept by
 * the media library's stand-in) gives its video width, height and duration from it, as a phone reads them
 * from a video's container; other sources answer as Robolectric's retriever does. Registered in
 * robolectric.properties.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        int[] header = NativeMuxer.readHeader(path);
        if (header != null) {
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(header[0]));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(header[1]));
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(header[2]));
        }
        super.setDataSource(path);
    }
}

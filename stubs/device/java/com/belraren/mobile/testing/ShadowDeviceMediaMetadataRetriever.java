// Device stand-in (Robolectric shadow): the phone's media retriever reading a recorded video's header or an MP3's frames.
package com.belraren.mobile.testing;

import android.media.MediaMetadataRetriever;

import com.belraren.shortvideosdk.muxer.jni.NativeMuxer;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Stand-in for the device's media retriever: a file with a header (the one the muxer stand-in writes, kept by
 * the media library's stand-in) gives its video width, height and duration from it, as a phone reads them
 * from a video's container; an MP3 file (a song) gives its length from its frames, read as the ijkplayer
 * stand-in reads it; other sources answer as Robolectric's retriever does. Registered in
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
        } else if (path != null && new File(path).isFile()) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
                if (IjkMediaPlayer.isMp3(in)) {
                    long length = IjkMediaPlayer.readMp3Length(in);
                    if (length > 0) addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(length));
                }
            } catch (IOException unreadable) {
                // not a song: answered as Robolectric's retriever does
            }
        }
        super.setDataSource(path);
    }
}

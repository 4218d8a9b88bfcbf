// Device stand-in (Robolectric shadow): the phone's media retriever reading a recorded video's header (and a frame) or an MP3's frames.
package com.belraren.mobile.testing;

import android.graphics.Bitmap;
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
 * from a video's container, and a frame of it is a plain picture of that size; an MP3 file (a song) gives its
 * length from its frames, read as the ijkplayer stand-in reads it; other sources answer as Robolectric's
 * retriever does. Registered in robolectric.properties.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    /** The recorded video's header (width, height, duration), or null. */
    private int[] header;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        header = NativeMuxer.readHeader(path);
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

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        Bitmap frame = super.getFrameAtTime(timeUs, option);
        if (frame == null && header != null) {
            frame = Bitmap.createBitmap(header[0], header[1], Bitmap.Config.ARGB_8888);
            frame.eraseColor(0xFF3D5A80);
        }
        return frame;
    }

    /** The scaled frame a video's thumbnail is made of (ThumbnailUtils, as Fresco's local video thumbnails ask): the frame. */
    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight, MediaMetadataRetriever.BitmapParams params) {
        return getFrameAtTime(timeUs, option);
    }
}

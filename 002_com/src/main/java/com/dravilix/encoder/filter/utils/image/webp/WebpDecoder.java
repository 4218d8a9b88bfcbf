/*
 * Decodes an animated WebP stream into a linked chain of scaled bitmap frames. The whole input is
 * read into memory and passed to the native libwebpAnimJNI wrapper, which decodes every frame to
 * RGBA and reports the width, height and frame count. Each frame is then copied into one reusable
 * ARGB_8888 bitmap, scaled, and appended as an ImageFrame. The outcome is reported once through
 * action.parseOk. The native decoder is set up in init at the start of run and released in a
 * finally block.
 */
package com.dravilix.encoder.filter.utils.image.webp;

import android.graphics.Bitmap;

import com.dravilix.encoder.filter.utils.Log;
import com.dravilix.encoder.filter.utils.image.BaseDecoder;
import com.dravilix.encoder.filter.utils.image.DecoderAction;
import com.dravilix.encoder.filter.utils.image.ImageFrame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class WebpDecoder extends BaseDecoder implements Runnable {
    private static final boolean VERBOSE = false;
    private static final String TAG = "WebpDecoder";

    private final boolean saveImage = false;
    private final libwebpAnimJNI webpJni;

    private byte[] imageSource;

    static {
        try {
            System.loadLibrary("webpanim");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public WebpDecoder(InputStream is, DecoderAction action) {
        webpJni = new libwebpAnimJNI();
        this.in = is;
        this.action = action;
    }

    /**
     * Resets the inherited decode state and the pixel buffer before each run, and prepares the
     * native decoder before any decode call.
     */
    private void init() {
        this.status = 0;
        this.frameCount = 0;
        this.imageFrame = null;
        this.imageSource = null;

        webpJni._WebPAnimInit();
    }

    private void release() {
        webpJni._WebPAnimRelease();
    }

    @Override
    public void run() {
        init();

        try {
            if (in != null) {
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[16384];
                    int n;
                    // Reads in 16 KB chunks until end of stream, so the whole file is held in
                    // memory before decoding.
                    while ((n = in.read(chunk)) != -1) {
                        buffer.write(chunk, 0, n);
                    }
                    byte[] rawData = buffer.toByteArray();
                    // Single-element arrays act as out-parameters that the native decode call
                    // fills in.
                    int[] width = new int[]{ 0 };
                    int[] height = new int[]{ 0 };
                    int[] nbFrames = new int[]{ 0 };
                    int result = webpJni._WebPAnimDecodeRGBA(rawData, width, height, nbFrames);
                    if (result == 0) {
                        Log.d(TAG, "width: " + width[0]);
                        Log.d(TAG, "height: " + height[0]);
                        Log.d(TAG, "nbFrames: " + nbFrames[0]);
                        frameCount = nbFrames[0];
                        if (imageSource == null) {
                            // Four bytes per RGBA pixel, so a 100x50 image needs 20000 bytes. This
                            // one buffer is reused for every frame.
                            imageSource = new byte[width[0] * height[0] * 4];
                        }
                        Bitmap bmp = Bitmap.createBitmap(width[0], height[0], Bitmap.Config.ARGB_8888);
                        // Frames are stored scaled down to 80% of the source size
                        int dstWidth = (int) (width[0] * 0.8);
                        // The casts truncate, so a 101x51 source gives 80x40 frames.
                        int dstHeight = (int) (height[0] * 0.8);
                        for (int i = 0; i < frameCount; i++) {
                            webpJni._WebPGetDecodedFrame(i, imageSource);

                            // The buffer size matches the bitmap's byte count exactly, and the
                            // bytes are copied without conversion.
                            bmp.copyPixelsFromBuffer(ByteBuffer.wrap(imageSource));
                            Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, dstWidth, dstHeight, true);

                            // The first decoded frame becomes both the head of the chain and the
                            // current frame.
                            if (this.imageFrame == null) {
                                this.imageFrame = new ImageFrame(scaledBmp, delay);
                                this.currentFrame = this.imageFrame;
                            } else {
                                ImageFrame previousFrame = this.imageFrame;
                                // Each append walks from the head to the tail, so building n
                                // frames costs work that grows with n squared.
                                while (previousFrame.nextFrame != null) {
                                    previousFrame = previousFrame.nextFrame;
                                }
                                ImageFrame imageFrame = new ImageFrame(scaledBmp, delay);
                                previousFrame.nextFrame = imageFrame;
                            }
                        }
                        // Only the full-size work bitmap is recycled. The scaled copies stay owned
                        // by the frames.
                        bmp.recycle();
                    } else {
                        // Native result codes -1, -2 and any other nonzero value map to status -2,
                        // -3 and -4.
                        if (result == -1) {
                            status = -2;
                        } else if (result == -2) {
                            status = -3;
                        } else {
                            status = -4;
                        }
                    }

                    if (!err()) {
                        if (this.frameCount < 0) {
                            status = 1;
                            action.parseOk(false, -1);
                        } else {
                            Log.d(TAG, "Finished..");
                            // A successful decode ends with status -1 and parseOk(true, -1).
                            status = -1;
                            action.parseOk(true, -1);
                        }
                    } else {
                        Log.e(TAG, "Webp decode failed, status=" + this.status);
                        action.parseOk(false, -1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    action.parseOk(false, -1);
                }
            } else {
                // A null stream is reported as status 2 without touching the native decoder.
                status = 2;
                action.parseOk(false, -1);
            }
        } finally {
            // Runs even if an unchecked exception escapes, so every init is paired with a release.
            release();
        }
    }
}

/*
 * Holds one bitmap and its delay; nextFrame links frames into a chain.
 */
package com.dravilix.encoder.utils;

import android.graphics.Bitmap;

public class GifFrame {
    public Bitmap image;
    public int delay;
    public GifFrame nextFrame = null;

    public GifFrame(Bitmap im, int del) {
        image = im;
        delay = del;
    }
}

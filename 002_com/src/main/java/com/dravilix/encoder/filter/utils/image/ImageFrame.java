/*
 * Linked-list node for a frame: a bitmap, its delay, and a nextFrame link that starts as null.
 */
package com.dravilix.encoder.filter.utils.image;

import android.graphics.Bitmap;

public class ImageFrame {
    public Bitmap image;
    public int delay;
    public ImageFrame nextFrame;
    public ImageFrame(Bitmap image, int delay) {
        nextFrame = null;
        this.image = image;
        this.delay = delay;
    }
}

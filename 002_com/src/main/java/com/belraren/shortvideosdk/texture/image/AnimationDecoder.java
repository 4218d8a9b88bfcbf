package com.belraren.shortvideosdk.texture.image;

import android.graphics.Bitmap;

import com.dravilix.encoder.filter.utils.image.ImageFrame;

import java.util.ArrayList;

/**
 * The frames of an animated image (GIF, WebP, PNG sequence) once a decoder has parsed them: a
 * linked list of ImageFrame from head, each with its delay (ms). The decoder moves through the
 * states idle, finished or one of the failures.
 */
public abstract class AnimationDecoder {
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_FINISHED = 1;
    protected static final int STATE_FAILED = -1;
    protected static final int STATE_MISSING_FILE = -2;
    protected static final int STATE_INVALID_DATA = -3;
    protected static final int STATE_DECODE_ERROR = -4;

    /** Default delay of a frame (ms) when the source gives none: 25 fps. */
    protected int frameDelay = 40;
    protected int state = STATE_IDLE;
    protected ImageFrame head;
    private int frameCount;
    private final ArrayList<ImageFrame> frames = new ArrayList<>();

    protected int idleState() { return STATE_IDLE; }
    protected int finishedState() { return STATE_FINISHED; }
    protected int failedState() { return STATE_FAILED; }
    protected int missingFileState() { return STATE_MISSING_FILE; }
    protected int invalidDataState() { return STATE_INVALID_DATA; }
    protected int decodeErrorState() { return STATE_DECODE_ERROR; }

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public ImageFrame getHead() { return head; }
    public void setHead(ImageFrame head) {
        this.head = head;
        if (head == null) frames.clear();
    }
    public int getFrameDelay() { return frameDelay; }

    public boolean isFailed() { return state < 0; }
    public int failureStatus() { return state; }
    public boolean isParseOK() { return state == STATE_FINISHED; }

    public int getFrameCount() { return frameCount; }
    public void setFrameCount(int frameCount) { this.frameCount = frameCount; }

    /** Registers the first frame; frames linked after it are found through it. */
    protected void addFrame(ImageFrame frame) {
        frames.clear();
        head = frame;
    }

    private ImageFrame frameAt(int index) {
        ImageFrame f = head;
        for (int i = 0; f != null && i < index; i++) f = f.nextFrame;
        return f;
    }

    public Bitmap getFrame(int index) {
        ImageFrame f = frameAt(index);
        return f == null ? null : f.image;
    }

    public int getFrameDuration(int index) {
        ImageFrame f = frameAt(index);
        return f == null ? frameDelay : f.delay;
    }

    /** The first frame. */
    public Bitmap getBitmap() {
        return head == null ? null : head.image;
    }

    public Bitmap getFrameBitmap() {
        return getBitmap();
    }
}

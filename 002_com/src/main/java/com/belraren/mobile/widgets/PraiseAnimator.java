package com.belraren.mobile.widgets;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

/**
 * Plays a frame animation on a view: each frame is a drawable resource shown in turn at the given
 * frame rate (on an ImageView as its image, otherwise as the background). Without loop it stops
 * on the last frame.
 */
public class PraiseAnimator {

    private final View target;
    private final int[] frames;
    private final long frameDuration;
    private final boolean loop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int currentFrame;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            int next = currentFrame + 1;
            if (next >= frames.length) {
                if (!loop) {
                    return;
                }
                next = 0;
            }
            setCurrentFrame(next);
            handler.postDelayed(this, frameDuration);
        }
    };

    public PraiseAnimator(View target, int[] frames, int fps, boolean loop) {
        this.target = target;
        this.frames = frames;
        this.frameDuration = 1000L / Math.max(fps, 1);
        this.loop = loop;
    }

    public int getFrameCount() {
        return frames.length;
    }

    /**
     * Plays from the first frame.
     */
    public void play() {
        handler.removeCallbacks(nextFrame);
        setCurrentFrame(0);
        handler.postDelayed(nextFrame, frameDuration);
    }

    /**
     * Stops any playing and shows one frame.
     */
    public void showFrame(int index) {
        handler.removeCallbacks(nextFrame);
        setCurrentFrame(index);
    }

    public void setCurrentFrame(int index) {
        if (frames.length == 0) {
            return;
        }
        currentFrame = Math.max(0, Math.min(index, frames.length - 1));
        if (target instanceof ImageView) {
            ((ImageView) target).setImageResource(frames[currentFrame]);
        } else if (target != null) {
            target.setBackgroundResource(frames[currentFrame]);
        }
    }
}

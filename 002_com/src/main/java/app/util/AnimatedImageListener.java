/*
 * Connects Fresco image loading to a simple start and last-frame callback. When the final image is
 * set and it is an AnimatedDrawable2, an AnimationListener is attached to it. That listener passes
 * animation start and each arrival at the final frame on to the AnimationCallback given at
 * construction; other animation events are ignored.
 */
package app.util;

import android.graphics.drawable.Animatable;

import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.AnimationListener;

import javax.annotation.Nullable;

public class AnimatedImageListener extends com.facebook.drawee.controller.BaseControllerListener<Object> {

    /**
     * May be null; each forwarding method checks it before calling, so a null callback just drops
     * the events.
     */
    private AnimationCallback callback;
    public AnimatedImageListener(AnimationCallback callback) {
        this.callback = callback;
    }
    /**
     * Runs once the controller has its final image, so this listener only attaches to the drawable
     * after loading has finished.
     */
    @Override
    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
        // Only AnimatedDrawable2 animatables get a listener; others produce no callbacks at all.
        if( animatable instanceof AnimatedDrawable2 ) {
            ((AnimatedDrawable2)animatable).setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(AnimatedDrawable2 drawable) {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void onAnimationStop(AnimatedDrawable2 drawable) {

                }

                @Override
                public void onAnimationReset(AnimatedDrawable2 drawable) {

                }

                @Override
                public void onAnimationFrame(AnimatedDrawable2 drawable, int frameNumber) {

                    // onLastFrame fires when frameNumber equals drawable.getFrameCount() - 1, which can happen
                    // on every loop.
                    if (frameNumber == drawable.getFrameCount() -1) {
                        if (callback != null) {
                            callback.onLastFrame();
                        }
                    }
                }

                @Override
                public void onAnimationRepeat(AnimatedDrawable2 drawable) {

                }
            });
        }
    }

    /**
     * Implemented by the caller; onStart and onLastFrame are invoked from the drawable's animation
     * listener.
     */
    public interface AnimationCallback {
        void onLastFrame();
        void onStart();
    }

}

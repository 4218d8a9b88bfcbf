package app.util;

import android.graphics.drawable.Animatable;

import com.facebook.h0.a.c.a;
import com.facebook.h0.a.c.c_2;

import javax.annotation.Nullable;

/**
 * Forwards animation events to the optional callback; a null callback is allowed and simply
 * ignored.
 */
public class AnimatedImageListener extends com.facebook.drawee.controller.b_2 {

    private AnimationCallback callback;
    public AnimatedImageListener(AnimationCallback callback) {
        this.callback = callback;
    }
    @Override
    public void a(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
        // Only animatables of type a get a listener; others produce no callbacks at all.
        if( animatable instanceof a ) {
            ((a)animatable).a(new c_2() {
                @Override
                public void a(a drawable) {
                    if (callback != null) {
                        callback.onStart();
                    }
                }

                @Override
                public void b(a drawable) {

                }

                @Override
                public void c(a drawable) {

                }

                @Override
                public void a(a drawable, int frameNumber) {

                    // onLastFrame fires when frameNumber equals drawable.e() - 1, which can happen
                    // on every loop.
                    if (frameNumber == drawable.e() -1) {
                        if (callback != null) {
                            callback.onLastFrame();
                        }
                    }
                }

                @Override
                public void d(a drawable) {

                }
            });
        }
    }

    public interface AnimationCallback {
        void onLastFrame();
        void onStart();
    }

}

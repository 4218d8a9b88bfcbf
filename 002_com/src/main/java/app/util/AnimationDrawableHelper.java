/*
 * Jumps a frame animation to a given frame index and stops it there, also writing the drawable's
 * private current-frame field by reflection; if that reflective step fails, the error is only
 * printed.
 */
package app.util;

import android.graphics.drawable.AnimationDrawable;

import java.lang.reflect.Field;

public class AnimationDrawableHelper  {

    public static void setFrame(AnimationDrawable animation, int frame) {
        try {
            animation.stop();
            animation.selectDrawable(frame);
            Field f = animation.getClass().getDeclaredField("mCurFrame");
            f.setAccessible(true);
            f.set(animation, frame);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }
}

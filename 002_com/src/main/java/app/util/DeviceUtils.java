/*
 * Reads two device settings that affect UI motion: whether all three global animation scales are
 * nonzero, and whether the power manager reports battery-saver mode. Both checks return false
 * instead of throwing when the context or the needed system service is missing.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.os.PowerManager;
import android.provider.Settings;

public class DeviceUtils {
    public static boolean isAnimationEnabled(Context context) {
        if (context == null) {
            return false;
        }

        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            return false;
        }

        float scaleAnimator = Settings.Global.getFloat(cr,
                Settings.Global.WINDOW_ANIMATION_SCALE,
                0.0f);

        float scaleTransition = Settings.Global.getFloat(cr,
                Settings.Global.TRANSITION_ANIMATION_SCALE,
                0.0f);

        float scaleAnimationDuration = Settings.Global.getFloat(cr,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                0.0f);

        // Animation counts as off when any one scale is zero. A setting that is absent reads as
        // 0.0 through the default passed above, so it also counts as off.
        if (scaleAnimator == 0.0f || scaleTransition == 0.0f || scaleAnimationDuration == 0.0f) {
            return false;
        }

        return true;
    }

    public static boolean isPowerSaveMode(Context context) {
        if (context == null ) {
            return false;
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) {
            return false;
        }

        return powerManager.isPowerSaveMode();
    }
}

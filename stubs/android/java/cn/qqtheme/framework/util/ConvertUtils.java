// Stand-in for AndroidPicker (cn.qqtheme.framework, served from JCenter/JitPack only, not Maven
// Central): the dp-to-pixel helper the app calls.
package cn.qqtheme.framework.util;

import android.content.Context;

public final class ConvertUtils {
    private ConvertUtils() {
    }

    public static int toPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

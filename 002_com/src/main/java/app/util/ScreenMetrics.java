/*
 * Singleton that measures the screen, navigation bar and status bar through the WindowManager and
 * resources of the context held by StorageConfig. Sizes are read fresh on each call, with two
 * exceptions. statusBarHeight stays 0 until updateStatusBarHeight is called with an activity.
 * bottomInset is computed on first request and then cached. getAvailableHeight compares the real
 * display size with the reported height to decide whether a navigation bar exists and whether it
 * is showing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.config.StorageConfig;

import java.lang.reflect.Field;

public class ScreenMetrics {

    private int statusBarHeight = 0;
    /**
     * -1 marks a value not yet computed. Any computed value is 0 or more, so the cache is filled
     * once and never recomputed.
     */
    private int bottomInset = -1;

    public static ScreenMetrics getInstance() {
        return ScreenMetrics.ScreenMetricsHolder.INSTANCE;
    }

    public void updateStatusBarHeight(Activity activity) {
        statusBarHeight = measureStatusBarHeight(activity);
    }

    public int getAvailableHeight() {
        // Example: a 2340px real panel reports a height of 2210 and has a 130px bar. 2340 > 2210,
        // so a bar exists. 2210 + 130 = 2340 is not greater than 2340, so the bar counts as
        // showing, and the result is 2340 - 130 = 2210.
        if (hasNavigationBar()) {
            if (isNavigationBarHidden()) {
                return getRealScreenSize();
            } else {
                return getRealScreenSize() - getNavigationBarHeight();
            }
        } else {
            return getScreenHeight();
        }
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) (StorageConfig.getInstance().getContext()
                .getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    /**
     * The display height in pixels, as getScreenWidth gives the width.
     */
    public int getHeight() {
        return getScreenHeight();
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public int getBottomInset() {
        if (bottomInset == -1) {
            // Available height minus reported height, clamped at 0; with the numbers above, 2210 -
            // 2210 gives 0.
            bottomInset = Math.max(getAvailableHeight() - getScreenHeight(), 0);
        }
        return bottomInset;
    }

    private int getScreenHeight() {
        WindowManager wm = (WindowManager) (StorageConfig.getInstance().getContext()
                .getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    private int getRealScreenSize() {
        WindowManager wm = (WindowManager) StorageConfig.getInstance().getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        // Takes the longer side, so the value is the portrait height whatever the current
        // rotation.
        return Math.max(size.x, size.y);
    }

    private int getNavigationBarHeight() {
        Resources resources = StorageConfig.getInstance().getContext().getResources();
        // Looks up the platform dimen by name; when the resource is absent the id is 0 and the
        // height stays 0.
        int lid = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = 0;
        if (lid > 0) {
            height = resources.getDimensionPixelSize(lid);
        }
        return height;
    }

    private boolean hasNavigationBar() {
        WindowManager wm = (WindowManager) StorageConfig.getInstance().getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        int screenHeight = getScreenHeight();
        int realScreenSize = Math.max(size.x, size.y);
        return realScreenSize > screenHeight;
    }

    private boolean isNavigationBarHidden() {
        return getScreenHeight() + getNavigationBarHeight() > getRealScreenSize();
    }

    private int measureStatusBarHeight(Activity activity) {
        // Without an activity, a fixed estimate of 30dp in pixels is used.
        if (activity == null) {
            return DensityUtils.dpToPx(30.0F, StorageConfig.getInstance().getContext());
        }
        int statusBarHeight = 0;
        try {
            // Reads the internal dimen id through reflection. Any failure, including a missing
            // class or field, falls back to the top edge of the window's visible display frame.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = activity.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarHeight = frame.top;
        }
        return statusBarHeight;
    }

    /**
     * Holder idiom: the JVM initializes this class, and so creates INSTANCE, only once and only on
     * the first getInstance call.
     */
    private static class ScreenMetricsHolder {

        public static final ScreenMetrics INSTANCE = new ScreenMetrics();
    }
}

/*
 * Reads screen facts through the default Display of a Context's WindowManager. getDisplay is the
 * single lookup that every other helper here calls. When it yields null, they fall back to null
 * metrics, a width or height of 0, rotation 0, or a Point of 0 by 0. Width and height come from
 * DisplayMetrics, which leaves out system decorations such as the navigation bar, while
 * getRealScreenSize asks for the full physical size where the API level allows.
 */
package com.belraren.mobile.widgets;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class DisplayUtils {

    public static Display getDisplay(Context context) {
        Display display = null;
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Null when the context gives no window service; each caller in this class checks for it.
        if (null == wm) {
            return display;
        }
        

        display = wm.getDefaultDisplay();
        return display;
    }

    
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm != null ? dm.heightPixels : 0;
    }

    
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = null;
        
        Display display = getDisplay(context);
        // Without a display, metrics stays null, which getScreenHeight and getScreenWidth turn
        // into 0.
        if (null != display) {
            metrics = new DisplayMetrics();
            display.getMetrics(metrics);
        }

        return metrics;
    }

    public static Point getRealScreenSize(Context context){

        Point point = new Point();
        Display display = DisplayUtils.getDisplay(context);
        if(display == null){
            return point;
        }

        // API 17 and up: getRealSize includes decoration areas such as the navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // API 14 to 16 read the raw size through getRawWidth and getRawHeight by reflection;
            // any failure, such as a missing method, falls back to getSize, which leaves
            // decorations out.
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                point.x = (Integer) mGetRawW.invoke(display);
                point.y = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                display.getSize(point);
            }
        }else{
            display.getSize(point);
        }
        return point;
    }
    
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = getDisplayMetrics(context);
        return dm != null ? dm.widthPixels : 0;
    }

    public static int getRotation(Context context) {

        Display display = getDisplay(context);
        if (display == null) {
            // 0 equals Surface.ROTATION_0, so a missing display reads as the natural orientation.
            return 0;
        }

        return display.getRotation();
    }
    
}

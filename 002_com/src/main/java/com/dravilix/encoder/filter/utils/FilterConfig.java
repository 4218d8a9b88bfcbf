/*
 * Picks the AR type once, in the static initialiser, by mapping a string constant to an int code;
 * getARType logs that code, then returns it.
 */
package com.dravilix.encoder.filter.utils;

import android.util.Log;

/**
 *  配置相关的
 */
public class FilterConfig {
    public static final String AR_STR_XIANGXIN = "xiangxin";
    public static final String AR_STR_AIYA = "aiya";

    public static final int AR_TYPE_XIANGXIN = 0;
    public static final int AR_TYPE_AIYA = 1;
    private static int AR_TYPE;
    static {
        // The switch is on AR_STR_XIANGXIN itself, so the first case matches and AR_TYPE becomes
        // 0.
        switch(AR_STR_XIANGXIN) {
            case AR_STR_XIANGXIN : {
                AR_TYPE = AR_TYPE_XIANGXIN;
            } break;
            case AR_STR_AIYA : {
                AR_TYPE = AR_TYPE_AIYA;
            } break;
            default: {
                AR_TYPE = AR_TYPE_XIANGXIN;
            } break;
        }
    }

    public static int getARType() {
        Log.d("YfFilterConfig", "get ar type:" + AR_TYPE);
        return AR_TYPE;
    }
}

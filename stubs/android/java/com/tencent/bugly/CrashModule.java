package com.tencent.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Stand-in for Tencent Bugly's CrashModule (com.tencent.bugly:crashreport, not served by Maven
 * Central): only remembers that crash reporting was initialised.
 */
public class CrashModule {

    private static final CrashModule INSTANCE = new CrashModule();

    private volatile boolean initialized;

    public static CrashModule getInstance() {
        return INSTANCE;
    }

    public synchronized boolean hasInitialized() {
        return initialized;
    }

    public synchronized void init(Context context, boolean debug, CrashReport.UserStrategy strategy) {
        initialized = true;
    }
}

/*
 * Process-wide uncaught-exception handler kept as a singleton. init records the previous default
 * handler and installs this one. On a crash it saves a CrashException that wraps the throwable to
 * disk through CrashFileStore, then passes the crash to the previous handler. init must run before
 * any crash, since context and defaultHandler start out null.
 */
package com.belraren.mobile.crash;

import android.content.Context;

import app.log.PackageUtils;

import com.belraren.library.logger.FileLogStrategy;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler INSTANCE = new CrashHandler();
    private Context context;
    private FileLogStrategy logger;

    private CrashHandler() {}

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            CrashFileStore.saveCrashReport(
                    context,
                    new CrashException(PackageUtils.getVersionName(context), throwable));
        } catch (Throwable oom) {
            oom.printStackTrace();
        }
        defaultHandler.uncaughtException(thread, throwable);
    }

    public void init(Context context) {
        // The earlier handler is captured before replacement so crashes can be chained to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The application context is kept rather than the caller's context, so the singleton does
        // not hold on to a shorter-lived one.
        this.context = context.getApplicationContext();
        this.logger = new FileLogStrategy("crash.txt");

    }
}

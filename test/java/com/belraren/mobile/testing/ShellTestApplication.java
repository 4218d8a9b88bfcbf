package com.belraren.mobile.testing;

import com.belraren.mobile.ui.LangApplication;
import com.belraren.mobile.ui.PushSocketManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's own Application for tests: Robolectric makes a new one for every test in one process,
 * while the push socket is a process-wide singleton whose init() may run once per process; the one
 * left by the previous test is destroyed first, as a new process would start clean.
 */
public class ShellTestApplication extends LangApplication {

    private static Thread.UncaughtExceptionHandler processHandler;

    @Override
    public void onCreate() {
        // CrashHandler.init() chains to the handler it finds: give it the process's own, not the
        // CrashHandler the previous test's Application installed (which would chain to itself).
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof com.belraren.mobile.crash.CrashHandler)) {
            processHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        // A device process always has one (it ends the app); the JVM may have none: then rethrow.
        Thread.setDefaultUncaughtExceptionHandler(processHandler != null ? processHandler : (t, e) -> {
            throw new RuntimeException(e);
        });
        if (EventBus.getDefault().isRegistered(PushSocketManager.getInstance())) {
            PushSocketManager.getInstance().destroy();
        }
        // The watched-video store is a process-wide SQLite helper opened on the first Application's files:
        // a new process opens its own (the home feed skips the videos watched in it).
        org.robolectric.util.ReflectionHelpers.setStaticField(com.belraren.mobile.database.VideoDatabase.class, "instance", null);
        // Nor is a tap: ClickFilter keeps the last one, by a device clock each test restarts.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.belraren.mobile.util.ClickFilter.class, "lastClickTime", 0L);
        super.onCreate();
    }
}

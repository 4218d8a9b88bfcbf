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

    @Override
    public void onCreate() {
        if (EventBus.getDefault().isRegistered(PushSocketManager.getInstance())) {
            PushSocketManager.getInstance().destroy();
        }
        // The watched-video store is a process-wide SQLite helper opened on the first Application's files:
        // a new process opens its own (the home feed skips the videos watched in it).
        org.robolectric.util.ReflectionHelpers.setStaticField(com.belraren.mobile.database.VideoDatabase.class, "instance", null);
        // Nor a chat request that the last test's socket sent and never had answered (the chats' list is not asked
        // again while one is pending): a new process has none.
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getField(org.robolectric.util.ReflectionHelpers.getField(
                com.belraren.mobile.ui.chat.manager.ChatManager.getInstance(), "chatApi"), "pendingRequests").clear();
        // Nor is a tap: ClickFilter keeps the last one, by a device clock each test restarts.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.belraren.mobile.util.ClickFilter.class, "lastClickTime", 0L);
        // Nor FileProvider's roots, which it keeps per process: each test's directories are its own.
        org.robolectric.util.ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        super.onCreate();
        // Nor is the lottery wheel's gate: a new process's is closed, nothing shown or held yet.
        com.belraren.mobile.ui.rocket.wheel.signin.RocketWheelManager wheel = com.belraren.mobile.ui.rocket.wheel.signin.RocketWheelManager.getInstance();
        wheel.reset();
        org.robolectric.util.ReflectionHelpers.setField(wheel, "started", false);
        org.robolectric.util.ReflectionHelpers.<com.belraren.mobile.ui.rocket.wheel.signin.DeviceDisplayBlock>getField(wheel, "displayBlock").reset();
    }
}

package com.belraren.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.net.ServerUrls;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program under Robolectric, as a phone would: the Application named in the manifest, then the
 * launcher activity, or the activity that the link given as -Dlink=moyin://... opens (delivered as an
 * ACTION_VIEW intent). Follows the activities each one starts, then prints the text on the screen and writes
 * a PNG of it to target/screen.png. The app talks to the backend replacement (stubs/backend), started on a free
 * local port and set through the app's own environment setting. Not a test: run it with
 * `mvn -q test -Dtest=ProgramRunner [-Dlink=...]`. Robolectric is the host as a phone's process start is
 * ({@link Host}); the device's stand-ins are in stubs/device.
 */
@RunWith(ProgramRunner.Host.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp")
public class ProgramRunner {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application started: " + app.getClass().getName());
        Robolectric.setupContentProvider(com.belraren.mobile.testing.DeviceMediaStore.class, "media");
        backend.Backend server = backend.Backend.start(0);
        ServerUrls.setApiUrl(server.baseUrl() + "/");
        System.out.println("Backend replacement: " + server.baseUrl());
        Activity shown = start(app, System.getProperty("link", ""));
        if (shown == null) return;
        View root = shown.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("Screen: " + shown.getClass().getName() + "\n" + text);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screen", "target/screen.png"));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG written: " + png.getAbsolutePath());
    }

    /** Starts the launcher (or the activity the link resolves to) and each activity it goes on to; returns the last one shown. */
    public static Activity start(Application app, String link) {
        return start(app, link.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<? extends Activity>> started = new java.util.ArrayList<>();

    /**
     * Destroys the activities started so far, newest first, as a closed app's process would end: a test
     * calls it last, so that no screen of its outlives the test's device.
     */
    public static void closeAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (IllegalStateException alreadyFinished) {
                // the activity went through its end already
            }
        }
        started.clear();
        ShadowLooper.idleMainLooper();
    }

    /** Starts the activity the intent resolves to (as the app's own code starts one) and each it goes on to. */
    public static Activity start(Application app, Intent intent) {
        com.belraren.mobile.testing.DeviceImageApps.install(app); // the phone's gallery and crop apps
        Activity shown = null;
        for (int hops = 0; intent != null && hops < 8; hops++) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("No activity for " + intent);
                break;
            }
            Class<? extends Activity> type = activityClass(info.activityInfo.name);
            System.out.println("Starting " + type.getName());
            org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            started.add(controller);
            Activity activity = controller.setup().get();
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            if (!activity.isFinishing()) shown = activity;
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        return shown;
    }

    /**
     * Robolectric as a phone starts the app's process: the manifest's content providers (WorkManager's and
     * lifecycle-process's initializers, the file provider) are created before the Application's onCreate, which
     * Robolectric can do but does not by default; each test is a new process, so the WorkManager and the
     * process lifecycle that the last one's providers made are gone. The runtime's default uncaught-exception handler, which the app's
     * CrashHandler chains to, is Robolectric's (robolectric.installDefaultUncaughtExceptionHandler, pom.xml).
     */
    public static class Host extends RobolectricTestRunner {

        public Host(Class<?> testClass) throws org.junit.runners.model.InitializationError {
            super(testClass);
        }

        @Override
        protected void beforeTest(org.robolectric.internal.bytecode.Sandbox sandbox, org.junit.runners.model.FrameworkMethod method,
                java.lang.reflect.Method bootstrappedMethod) throws Throwable {
            // A new process: no WorkManager yet, nor a process lifecycle (the providers make them).
            ClassLoader process = sandbox.getRobolectricClassLoader();
            Class<?> workManager = process.loadClass("androidx.work.impl.WorkManagerImpl");
            ReflectionHelpers.setStaticField(workManager, "sDelegatedInstance", null);
            ReflectionHelpers.setStaticField(workManager, "sDefaultInstance", null);
            Object lifecycle = ReflectionHelpers.callStaticMethod(process.loadClass("androidx.lifecycle.ProcessLifecycleOwner"), "get");
            ReflectionHelpers.setField(lifecycle, "mRegistry", ReflectionHelpers.callConstructor(
                    process.loadClass("androidx.lifecycle.LifecycleRegistry"),
                    ReflectionHelpers.ClassParameter.from(process.loadClass("androidx.lifecycle.LifecycleOwner"), lifecycle)));
            ReflectionHelpers.setField(lifecycle, "mStartedCounter", 0);
            ReflectionHelpers.setField(lifecycle, "mResumedCounter", 0);
            ReflectionHelpers.setField(lifecycle, "mPauseSent", true);
            ReflectionHelpers.setField(lifecycle, "mStopSent", true);
            ReflectionHelpers.<java.util.concurrent.atomic.AtomicBoolean>getStaticField(
                    process.loadClass("androidx.lifecycle.LifecycleDispatcher"), "sInitialized").set(false);
            Object environment = ((org.robolectric.internal.AndroidSandbox) sandbox).getTestEnvironment();
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
            super.beforeTest(sandbox, method, bootstrappedMethod);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) out.append("  ").append(t).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), out);
        }
    }
}

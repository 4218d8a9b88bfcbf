package com.belraren.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
        // A phone's display is black where no window draws (under Robolectric a TextureView clears its area).
        Bitmap screen = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas display = new Canvas(screen);
        display.drawColor(android.graphics.Color.BLACK);
        display.drawBitmap(bitmap, 0, 0, null);
        bitmap = screen;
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
    /** For each one started for a result: hands its result to the one that started it (Android's resultTo). */
    private static final java.util.Map<Activity, Runnable> results = new java.util.IdentityHashMap<>();

    /**
     * Destroys the activities started so far, newest first, as a closed app's process would end: a test
     * calls it last, so that no screen of its outlives the test's device.
     */
    public static void closeAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).close(); // from the state it is in (resumed, or paused and stopped under another)
        }
        started.clear();
        results.clear();
        ShadowLooper.idleMainLooper();
    }

    /**
     * What Android does once the top screen has finished (on a tap, or on an answer): see comeBack. The taps and
     * waits of ScreenSupport call it, so that a screen started for a result hands it back as it closes.
     */
    public static void settle() {
        forgetAnEndedProcess(RuntimeEnvironment.getApplication());
        if (!started.isEmpty() && started.get(started.size() - 1).get().isFinishing()) comeBack();
    }

    /** In a new process (a new test, with its own Application) none of the last one's screens stands. */
    private static void forgetAnEndedProcess(Application app) {
        if (!started.isEmpty() && started.get(0).get().getApplication() != app) {
            started.clear();
            results.clear();
        }
    }

    /**
     * The back key on the top activity (unless it finished itself already); then, as Android shows the screen
     * below, the finished ones end and the newest one left comes back (restarted, resumed). Returns it.
     */
    public static Activity back() {
        if (!started.isEmpty() && !started.get(started.size() - 1).get().isFinishing()) {
            started.get(started.size() - 1).get().onBackPressed();
            ShadowLooper.idleMainLooper();
        }
        return comeBack();
    }

    /** The finished activities end and the newest one left, if covered, comes back (restarted, resumed); returns it. */
    private static Activity comeBack() {
        endFinished();
        if (started.isEmpty()) return null;
        org.robolectric.android.controller.ActivityController<? extends Activity> top = started.get(started.size() - 1);
        if (state(top).equals("STOPPED")) top.restart();
        if (!state(top).equals("RESUMED")) top.resume();
        ShadowLooper.idleMainLooper();
        return top.get();
    }

    /**
     * Ends (pauses, stops, destroys) the started activities that finished, as Android does: one started for a
     * result hands it (its result code and data) to the one that started it once paused, before that one resumes.
     */
    private static void endFinished() {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).get().isFinishing()) continue;
            org.robolectric.android.controller.ActivityController<? extends Activity> ended = started.remove(i);
            if (state(ended).equals("RESUMED")) ended.pause();
            Runnable result = results.remove(ended.get());
            if (result != null) result.run();
            ended.close();
        }
    }

    /** The request code the intent was started with (-1: none, as by startActivity, the launcher or a link). */
    private static int requestCode(Intent intent) {
        Object instrumentation = org.robolectric.shadow.api.Shadow.extract(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
        try {
            return ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(instrumentation, "getTargetAndRequestCodeForIntent",
                    ReflectionHelpers.ClassParameter.from(Intent.class, intent)), "requestCode");
        } catch (RuntimeException notStartedByTheApp) {
            return -1;
        }
    }

    private static String state(org.robolectric.android.controller.ActivityController<? extends Activity> controller) {
        return String.valueOf(ReflectionHelpers.<Object>getField(controller, "currentState"));
    }

    /** Starts the activity the intent resolves to (as the app's own code starts one) and each it goes on to. */
    public static Activity start(Application app, Intent intent) {
        com.belraren.mobile.testing.DeviceImageApps.install(app); // the phone's gallery and crop apps
        statusBar();
        forgetAnEndedProcess(app);
        Activity shown = null;
        for (int hops = 0; intent != null && hops < 8; hops++) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("No activity for " + intent);
                break;
            }
            Class<? extends Activity> type = activityClass(info.activityInfo.name);
            int mode = info.activityInfo.launchMode, flags = intent.getFlags();
            if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (org.robolectric.android.controller.ActivityController<? extends Activity> old : started) old.get().finish(); // the task's screens end first
            }
            endFinished();
            // singleTask (or CLEAR_TOP): a standing one takes the intent and the ones above it finish; singleTop: the top one.
            boolean anyStanding = mode == ActivityInfo.LAUNCH_SINGLE_TASK || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            int standing = started.size() - 1;
            while (anyStanding && standing >= 0 && started.get(standing).get().getClass() != type) standing--;
            org.robolectric.android.controller.ActivityController<? extends Activity> controller;
            if (standing >= 0 && started.get(standing).get().getClass() == type && (anyStanding
                    || mode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)) {
                System.out.println("New intent to " + type.getName());
                controller = started.get(standing);
                for (int i = started.size() - 1; i > standing; i--) started.get(i).get().finish();
                endFinished();
                if (state(controller).equals("STOPPED")) controller.restart();
                if (state(controller).equals("RESUMED")) controller.pause(); // Android pauses an activity before its new intent
                controller.newIntent(intent).resume();
            } else {
                System.out.println("Starting " + type.getName());
                // The screen it covers is paused before it starts and stopped once it shows.
                org.robolectric.android.controller.ActivityController<? extends Activity> covered = started.isEmpty() ? null : started.get(started.size() - 1);
                if (covered != null && state(covered).equals("RESUMED")) covered.pause();
                controller = Robolectric.buildActivity(type, intent);
                Activity requester = com.belraren.mobile.testing.DeviceImageApps.top(), shownNow = controller.get();
                Intent request = intent;
                if (requester != null && requestCode(intent) >= 0) results.put(shownNow, () -> {
                    if (!requester.isFinishing()) Shadows.shadowOf(requester).receiveResult(request,
                            Shadows.shadowOf(shownNow).getResultCode(), Shadows.shadowOf(shownNow).getResultIntent());
                });
                started.add(controller);
                controller.create().start().postCreate(null).resume();
                attachWindow(controller.get());
                controller.visible().topActivityResumed(true);
                if (covered != null && state(covered).equals("PAUSED")) covered.stop();
            }
            Activity activity = controller.get();
            ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
            if (!activity.isFinishing()) shown = activity;
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        comeBack(); // one that finished shows the screen below again
        return shown;
    }

    /** The phone shows its status bar (24 dp): a window's insets keep a page that fits system windows below it. */
    private static void statusBar() {
        try {
            Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
            Class<?> behavior = Class.forName("org.robolectric.shadows.SystemUi$StatusBarBehavior");
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(systemUi, "systemUiForDefaultDisplay"), "setStatusBarBehavior",
                    ReflectionHelpers.ClassParameter.from(behavior, ReflectionHelpers.getStaticField(systemUi, "STANDARD_STATUS_BAR")));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The window is added and laid out in the step of onResume, before the work queued during the start runs, as a
     * phone's first frame comes before its network's answer (Robolectric's visible() runs the queue first, so a
     * screen that keeps an answer only while its views are attached, as the Reply list does, dropped it).
     */
    private static void attachWindow(Activity activity) {
        activity.getWindow().getAttributes().type = android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        ReflectionHelpers.setField(activity, "mDecor", activity.getWindow().getDecorView());
        ReflectionHelpers.callInstanceMethod(activity, "makeVisible");
        Object root = activity.getWindow().getDecorView().getParent(); // the window's ViewRootImpl, once added
        if (root != null) ReflectionHelpers.callInstanceMethod(root, "doTraversal");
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

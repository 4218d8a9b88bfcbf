package app.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Handlers by thread type: type 0 is the main (UI) thread; any other type has its own background
 * HandlerThread, started on first use and kept for the life of the process.
 */
public class ExecutorUtils {
    public static final int TYPE_MAIN = 0;

    private static final Handler[] handlers = new Handler[8];

    public static synchronized Handler getHandler(int type) {
        if (handlers[type] == null) {
            handlers[type] = createHandler(type);
        }
        return handlers[type];
    }

    /**
     * A new Handler on the looper of the given type; callers own it (e.g. to remove their own
     * callbacks without touching the shared one).
     */
    public static Handler createHandler(int type) {
        return new Handler(getLooper(type));
    }

    private static synchronized Looper getLooper(int type) {
        if (type == TYPE_MAIN) {
            return Looper.getMainLooper();
        }
        Handler shared = handlers[type];
        if (shared != null) {
            return shared.getLooper();
        }
        HandlerThread thread = new HandlerThread("ExecutorUtils-" + type);
        thread.start();
        handlers[type] = new Handler(thread.getLooper());
        return thread.getLooper();
    }

    public static void execute(int type, Runnable runnable) {
        getHandler(type).post(runnable);
    }

    public static void postDelayed(int type, Runnable runnable, long delayMillis) {
        getHandler(type).postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(int type, Runnable runnable) {
        getHandler(type).removeCallbacks(runnable);
    }
}

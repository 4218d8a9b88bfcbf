/*
 * Sets up and wraps a shared static logger. initLogger registers a console adapter once and then
 * tries initFileLogger, which adds a file adapter only while storage permissions are granted;
 * initFileLoggerIfNeeded repeats that attempt later, for example after a grant. toggleFloatWindow
 * adds or removes a third adapter that mirrors output into an on-screen window. The other static
 * methods forward a message, an optional tag, format arguments or a throwable to the matching
 * Logger call, and the short-named aliases forward to those.
 */
package app.log;

import com.belraren.library.logger.AndroidLogAdapter;
import com.belraren.library.logger.FileFormatStrategy;
import com.belraren.library.logger.FileLogAdapter;
import com.belraren.library.logger.FileLogStrategy;
import com.belraren.library.logger.FloatWindowLogStrategy;
import com.belraren.library.logger.Logger;
import com.belraren.library.logger.PrettyFormatStrategy;

import app.config.StorageConfig;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LogUtils {
    /**
     * Set once by initLogger and never cleared, so later calls register nothing.
     */
    private static boolean initialized;
    /**
     * True only after the permission check passed and the file adapter was registered.
     */
    private static boolean fileLogInitialized;

    /**
     * The float-window adapter and its strategy are built together on the first toggle and reused
     * afterwards; floatWindowShown records whether that adapter is currently registered.
     */
    private static AndroidLogAdapter floatWindowLogger;
    private static FloatWindowLogStrategy floatWindowStrategy;
    private static boolean floatWindowShown;

    public static void initLogger() {
        if (!initialized) {
            // The flag is raised before anything is built, so a failure while configuring is not
            // retried by a later call.
            initialized = true;
            PrettyFormatStrategy logConfig = PrettyFormatStrategy.newBuilder()
                    .showThreadInfo(true)
                    .methodCount(5)
                    .methodOffset(0)
                    .tag("SampleApp")
                    .build();

            class MyLogAdapter extends AndroidLogAdapter {
                MyLogAdapter(PrettyFormatStrategy logConfig) {
                    super(logConfig);
                }

                @Override
                public boolean isLoggable(int priority, String tag) {
                    // 只输出 INFO(4) 及以上级别
                    return priority >= 4;
                }
            }
            Logger.addLogAdapter(new MyLogAdapter(logConfig));
            initFileLogger();
        }
    }

    public static void initFileLoggerIfNeeded() {
        if (!fileLogInitialized) {
            initFileLogger();
        }
    }

    public static void initFileLogger() {
        // Without both storage permissions this returns with no adapter and fileLogInitialized
        // still false. Each call that passes the check registers another file adapter, so repeated
        // direct calls after a success add duplicates, which initFileLoggerIfNeeded avoids.
        if (PermissionUtils.hasPermissions(PermissionUtils.STORAGE_PERMISSIONS)) {
            fileLogInitialized = true;

            FileFormatStrategy formatStrategy = FileFormatStrategy.newBuilder()
                    .tag("SampleApp")
                    .dateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK))
                    .logStrategy(new FileLogStrategy("log.txt"))
                    .build();
            class MyFileLogAdapter extends FileLogAdapter {
                MyFileLogAdapter(FileFormatStrategy formatStrategy) {
                    super(formatStrategy);
                }

                @Override
                public boolean isLoggable(int priority, String tag) {
                    // 只输出 INFO(4) 及以上级别
                    return priority >= 4;
                }
            }
            Logger.addLogAdapter(new MyFileLogAdapter(formatStrategy));
        }
    }

    public static void toggleFloatWindow() {
        try {
            if (floatWindowLogger == null) {
                // Needs StorageConfig to already hold a context; a failure here is caught below
                // and leaves floatWindowLogger null, so the next toggle tries again.
                floatWindowStrategy = new FloatWindowLogStrategy(StorageConfig.getInstance().getContext().getApplicationContext());
                PrettyFormatStrategy logConfig = PrettyFormatStrategy.newBuilder()
                        .tag("")
                        .logStrategy(floatWindowStrategy)
                        .build();

                floatWindowLogger = new AndroidLogAdapter(logConfig);
            }
            // Registration and window visibility change together, so the adapter receives records
            // only while the window is shown.
            if (floatWindowShown) {
                Logger.removeLogAdapter(floatWindowLogger);
                floatWindowStrategy.hide();
                floatWindowShown = false;
            } else {
                Logger.addLogAdapter(floatWindowLogger);
                floatWindowStrategy.show();
                floatWindowShown = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logDebug(String message) {
        Logger.debug(message);
    }

    /**
     * With two String arguments Java picks this overload over the varargs one above, so the first
     * string is always taken as a tag, never as a format with one argument; the error, warn and
     * wtf pairs behave the same way.
     */
    public static void logDebug(String tag, String message) {
        Logger.tag(tag).debug(message, new Object[0]);
    }

    public static void logDebug(String message, Object... args) {
        Logger.debug(message, args);
    }

    public static void logDebug(String tag, String message, Object... args) {
        Logger.tag(tag).debug(message, args);
    }

    public static void logDebug(String message, Throwable throwable) {
        Logger.debug(message, throwable);
    }

    /**
     * A Throwable third argument selects this overload rather than the varargs one, because
     * matches without varargs are chosen first.
     */
    public static void logDebug(String tag, String message, Throwable throwable) {
        Logger.tag(tag).debug(message, throwable);
    }

    public static void logError(String message) {
        Logger.error(message);
    }

    public static void logError(String tag, String message) {
        Logger.tag(tag).error(message);
    }

    public static void logError(String message, Object... args) {
        Logger.error(message, args);
    }

    public static void logError(String tag, String message, Object... args) {
        Logger.tag(tag).error(message, args);
    }

    public static void logError(String message, Throwable throwable) {
        Logger.error(message, throwable);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        Logger.tag(tag).error(message, throwable);
    }

    public static void logInfo(String message) {
        Logger.info(message);
    }

    public static void logInfo(String tag, String message) {
        Logger.tag(tag).info(message);
    }

    public static void logInfo(String tag, String message, Object... args) {
        Logger.tag(tag).info(message, args);
    }

    public static void logInfo(String tag, String message, Throwable throwable) {
        Logger.tag(tag).info(message, throwable);
    }

    public static void logVerbose(String message) {
        Logger.print(message);
    }

    public static void logVerbose(String tag, String message) {
        Logger.tag(tag).print(message);
    }

    /**
     * A call with two Strings still reaches the String overload above, since it is more specific
     * than this one.
     */
    public static void logVerbose(String tag, Object object) {
        Logger.tag(tag).print(object);
    }

    public static void logVerbose(String message, Throwable throwable) {
        Logger.info(message, throwable);
    }

    public static void logVerbose2(String message) {
        Logger.verbose(message);
    }

    public static void logVerbose2(String tag, String message) {
        Logger.tag(tag).verbose(message);
    }

    public static void logWarn(String message) {
        Logger.warn(message, new Object[0]);
    }

    public static void logWarn(String tag, String message) {
        Logger.tag(tag).warn(message, new Object[0]);
    }

    public static void logWarn(String message, Object... args) {
        Logger.warn(message, args);
    }

    public static void logWarn(String tag, String message, Object... args) {
        Logger.tag(tag).warn(message, args);
    }

    public static void logWarn(String message, Throwable throwable) {
        Logger.warn(message, throwable);
    }

    public static void logWarn(String tag, String message, Throwable throwable) {
        Logger.tag(tag).warn(message, throwable);
    }

    public static void logWtf(String message) {
        Logger.wtf(message, new Object[0]);
    }

    public static void logWtf(String tag, String message) {
        Logger.tag(tag).wtf(message);
    }

    public static void logWtf(String message, Object... args) {
        Logger.wtf(message, args);
    }

    public static void logWtf(String tag, String message, Object... args) {
        Logger.tag(tag).wtf(message, args);
    }

    public static void logWtf(String message, Throwable throwable) {
        Logger.wtf(message, throwable);
    }

    public static void logWtf(String tag, String message, Throwable throwable) {
        Logger.tag(tag).wtf(message, throwable);
    }

    public static void logAny(Object object) {
        Logger.print(object);
    }

    public static void logAny(String message, Object... args) {
        Logger.info(message, args);
    }
    /**
     * Short names used by the push, crash and older screen code; each logs at the level it names.
     */
    public static void debug(String tag, String message) {
        logDebug(tag, message);
    }

    public static void d(String tag, String message) {
        logDebug(tag, message);
    }

    public static void info(String tag, String message) {
        logInfo(tag, message);
    }

    public static void warn(String tag, String message) {
        logWarn(tag, message);
    }

    public static void logW(String tag, String message) {
        logWarn(tag, message);
    }

    public static void error(String tag, String message) {
        logError(tag, message);
    }

    public static void e(String tag, String message) {
        logError(tag, message);
    }

    public static void logE(String tag, String message) {
        logError(tag, message);
    }

    public static void errorWithCause(String tag, String message, Throwable cause) {
        logError(tag, message, cause);
    }

    /**
     * Two plain strings resolve to logVerbose(String, String) and so to Logger.print, while
     * logFormat, passing varargs, reaches the last overload and so Logger.verbose.
     */
    public static void log(String tag, String message) {
        logVerbose(tag, message);
    }

    public static void logFormat(String tag, String format, Object... args) {
        logVerbose(tag, format, args);
    }

    /**
     * A call with only a tag and a format and no arguments still prefers logVerbose(String,
     * String).
     */
    public static void logVerbose(String tag, String format, Object... args) {
        Logger.tag(tag).verbose(format, args);
    }
}

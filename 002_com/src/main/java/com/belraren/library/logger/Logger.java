/*
 * Static entry point: holds the list of LogAdapters, and its static level methods forward to one
 * untagged Printer, which formats the message and calls dispatch. dispatch offers the line to each
 * adapter in the order they were added, and levelName turns a priority into the word
 * FileFormatStrategy writes.
 */
package com.belraren.library.logger;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static logging facade: lines go to every added LogAdapter that accepts their priority and tag.
 * With no adapter added nothing is printed.
 */
public final class Logger {
    /**
     * CopyOnWriteArrayList lets adapters be added or removed while another thread loops in
     * dispatch; each loop works on the snapshot taken when it started.
     */
    private static final List<LogAdapter> adapters = new CopyOnWriteArrayList<>();
    /**
     * A null tag here makes the format strategies fall back to their own builder tag.
     */
    private static final Printer DEFAULT = new Printer(null);

    private Logger() {
    }

    public static void addLogAdapter(LogAdapter adapter) {
        // The list does not check for duplicates, so adding the same adapter twice makes it
        // receive each line twice.
        adapters.add(adapter);
    }

    public static void removeLogAdapter(LogAdapter adapter) {
        // Removes only the first occurrence of the adapter.
        adapters.remove(adapter);
    }

    public static void clearLogAdapters() {
        adapters.clear();
    }

    /** A printer whose lines carry the given tag. */
    public static Printer tag(String tag) {
        // Each call creates a fresh Printer that holds nothing but the tag.
        return new Printer(tag);
    }

    static void dispatch(int priority, String tag, String message) {
        for (LogAdapter adapter : adapters) {
            // An adapter that declines a line is skipped; the remaining adapters still get it.
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, message);
            }
        }
    }

    /**
     * Maps the android.util.Log constants to names; any other number, such as 0, gives "UNKNOWN".
     */
    static String levelName(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            case Log.ASSERT:
                return "ASSERT";
            default:
                return "UNKNOWN";
        }
    }

    public static void debug(String message, Object... args) {
        DEFAULT.debug(message, args);
    }

    public static void debug(String message, Throwable throwable) {
        DEFAULT.debug(message, throwable);
    }

    public static void error(String message, Object... args) {
        DEFAULT.error(message, args);
    }

    public static void error(String message, Throwable throwable) {
        DEFAULT.error(message, throwable);
    }

    public static void warn(String message, Object... args) {
        DEFAULT.warn(message, args);
    }

    public static void warn(String message, Throwable throwable) {
        DEFAULT.warn(message, throwable);
    }

    public static void info(String message, Object... args) {
        DEFAULT.info(message, args);
    }

    public static void info(String message, Throwable throwable) {
        DEFAULT.info(message, throwable);
    }

    public static void verbose(String message, Object... args) {
        DEFAULT.verbose(message, args);
    }

    /**
     * wtf lines use priority Log.ASSERT, the highest of the levels levelName names.
     */
    public static void wtf(String message, Object... args) {
        DEFAULT.wtf(message, args);
    }

    public static void wtf(String message, Throwable throwable) {
        DEFAULT.wtf(message, throwable);
    }

    /**
     * Logged at verbose level, with arrays expanded by Printer.print.
     */
    public static void print(Object object) {
        DEFAULT.print(object);
    }
}

package com.belraren.library.logger;

/**
 * Where formatted lines end up (logcat, a file, a floating window).
 */
public interface LogStrategy {
    void log(int priority, String tag, String message);
}

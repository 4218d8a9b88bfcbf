package com.belraren.library.logger;

/**
 * A destination for log lines; Logger hands each line to every adapter whose isLoggable accepts it.
 */
public interface LogAdapter {
    boolean isLoggable(int priority, String tag);

    void log(int priority, String tag, String message);
}

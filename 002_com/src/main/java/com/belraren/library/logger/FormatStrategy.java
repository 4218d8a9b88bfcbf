package com.belraren.library.logger;

/**
 * Turns a log line into its printed form and passes it to a LogStrategy.
 */
public interface FormatStrategy {
    void log(int priority, String tag, String message);
}

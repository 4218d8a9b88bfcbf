/*
 * Passes every line, whatever its priority or tag, to one FormatStrategy; the no-argument
 * constructor uses a PrettyFormatStrategy with the builder's defaults, which prints to logcat.
 */
package com.belraren.library.logger;

/**
 * Console adapter: every line is loggable unless a subclass says otherwise.
 */
public class AndroidLogAdapter implements LogAdapter {
    private final FormatStrategy formatStrategy;

    public AndroidLogAdapter() {
        // With the defaults, entries show the thread name and two caller frames under the tag
        // PRETTY_LOGGER.
        this(PrettyFormatStrategy.newBuilder().build());
    }

    public AndroidLogAdapter(FormatStrategy formatStrategy) {
        this.formatStrategy = formatStrategy;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return true;
    }

    @Override
    public void log(int priority, String tag, String message) {
        formatStrategy.log(priority, tag, message);
    }
}

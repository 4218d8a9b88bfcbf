/*
 * Builds a console entry of up to three parts, an optional thread-name line, up to methodCount
 * caller frames and then the message, and passes it with a combined tag to a LogStrategy, logcat
 * by default. Caller frames are found by skipping the stack frames of the logger package,
 * LogUtils, Thread and dalvik, then methodOffset more.
 */
package com.belraren.library.logger;

/**
 * Console format: the line, optionally preceded by the thread name and the calling methods.
 * The tag is the builder's tag, with the line's own tag appended after a dash.
 */
public class PrettyFormatStrategy implements FormatStrategy {
    private final int methodCount;
    private final int methodOffset;
    private final boolean showThreadInfo;
    private final LogStrategy logStrategy;
    private final String tag;

    private PrettyFormatStrategy(Builder builder) {
        methodCount = builder.methodCount;
        methodOffset = builder.methodOffset;
        showThreadInfo = builder.showThreadInfo;
        logStrategy = builder.logStrategy != null ? builder.logStrategy : new LogcatLogStrategy();
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        String fullTag = formatTag(onceOnlyTag);
        StringBuilder sb = new StringBuilder();
        if (showThreadInfo) {
            sb.append("Thread: ").append(Thread.currentThread().getName()).append('\n');
        }
        if (methodCount > 0) {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            // Example: if frames 0 to 5 belong to dalvik, Thread and the logger and frame 6 is the
            // app's caller, a methodOffset of 1 starts printing at frame 7.
            int start = stackOffset(trace) + methodOffset;
            // n counts printed frames; the loop stops at methodCount or at the end of the trace,
            // so an offset past the end prints no frames.
            for (int i = start, n = 0; i < trace.length && n < methodCount; i++, n++) {
                sb.append("  ").append(trace[i].getClassName()).append('.').append(trace[i].getMethodName())
                        .append(" (").append(trace[i].getFileName()).append(':').append(trace[i].getLineNumber())
                        .append(")\n");
            }
        }
        sb.append(message);
        logStrategy.log(priority, fullTag, sb.toString());
    }

    /** The first frame outside the logging classes. */
    private static int stackOffset(StackTraceElement[] trace) {
        // Frames are read from the top of the stack downward; the first whose class matches none
        // of the skipped prefixes is taken as the caller.
        for (int i = 0; i < trace.length; i++) {
            String name = trace[i].getClassName();
            if (!name.startsWith(Logger.class.getPackage().getName()) && !name.startsWith("app.log.LogUtils")
                    && !name.startsWith("java.lang.Thread") && !name.startsWith("dalvik.")) {
                return i;
            }
        }
        // If every frame is skipped, the trace length is returned and no frames are printed.
        return trace.length;
    }

    private String formatTag(String onceOnlyTag) {
        // Examples: tag "PRETTY_LOGGER" with "Net" gives "PRETTY_LOGGER-Net"; an empty builder tag
        // gives "Net"; a null or empty call tag, or one equal to the builder tag, gives the
        // builder tag.
        if (onceOnlyTag != null && onceOnlyTag.length() > 0 && !onceOnlyTag.equals(tag)) {
            return tag == null || tag.isEmpty() ? onceOnlyTag : tag + "-" + onceOnlyTag;
        }
        return tag;
    }

    public static class Builder {
        /**
         * Defaults: two frames, no offset, thread line on, logcat strategy and tag PRETTY_LOGGER.
         */
        int methodCount = 2;
        int methodOffset = 0;
        boolean showThreadInfo = true;
        LogStrategy logStrategy;
        String tag = "PRETTY_LOGGER";

        private Builder() {
        }

        public Builder methodCount(int val) {
            methodCount = val;
            return this;
        }

        public Builder methodOffset(int val) {
            methodOffset = val;
            return this;
        }

        public Builder showThreadInfo(boolean val) {
            showThreadInfo = val;
            return this;
        }

        public Builder logStrategy(LogStrategy val) {
            logStrategy = val;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(this);
        }
    }
}

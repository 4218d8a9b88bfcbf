/*
 * Builds one comma-separated text line per entry and hands it to a LogStrategy, by default a
 * FileLogStrategy writing "log.txt". The date is taken when log runs, the level word comes from
 * Logger.levelName, and the tag joins the builder's tag with the call's own tag.
 */
package com.belraren.library.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File format: one line per entry, "date,level,tag,message", with new lines in the message
 * replaced by " <br> " so an entry stays on one line.
 */
public class FileFormatStrategy implements FormatStrategy {
    private static final String NEW_LINE = System.getProperty("line.separator");
    private static final String SEPARATOR = ",";

    private final SimpleDateFormat dateFormat;
    private final LogStrategy logStrategy;
    private final String tag;

    private FileFormatStrategy(Builder builder) {
        dateFormat = builder.dateFormat != null ? builder.dateFormat
                : new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS", Locale.UK);
        logStrategy = builder.logStrategy != null ? builder.logStrategy : new FileLogStrategy("log.txt");
        tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void log(int priority, String onceOnlyTag, String message) {
        // Example: builder tag "PRETTY_LOGGER" and call tag "Net" give "PRETTY_LOGGER-Net"; a null
        // or empty call tag, or one equal to the builder tag, leaves just the builder tag.
        String fullTag = onceOnlyTag != null && onceOnlyTag.length() > 0 && !onceOnlyTag.equals(tag)
                ? tag + "-" + onceOnlyTag : tag;
        // The platform separator is replaced first, then any remaining bare "\n", so a two-line
        // message becomes "first <br> second"; a null message is written as empty text.
        String text = message == null ? "" : message.replace(NEW_LINE, " <br> ").replace("\n", " <br> ");
        String line = dateFormat.format(new Date()) + SEPARATOR + Logger.levelName(priority) + SEPARATOR
                + fullTag + SEPARATOR + text + NEW_LINE;
        // The line already ends with NEW_LINE, so the strategy receives a complete record to
        // append.
        logStrategy.log(priority, fullTag, line);
    }

    public static class Builder {
        SimpleDateFormat dateFormat;
        LogStrategy logStrategy;
        String tag = "PRETTY_LOGGER";

        private Builder() {
        }

        public Builder dateFormat(SimpleDateFormat val) {
            dateFormat = val;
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

        public FileFormatStrategy build() {
            return new FileFormatStrategy(this);
        }
    }
}

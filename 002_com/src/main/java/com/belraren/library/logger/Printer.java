/*
 * Each level method funnels into one private log with an Android priority, an optional Throwable
 * and format arguments; log builds the final text and hands it to Logger.dispatch with this
 * printer's tag. Printers are made by Logger.tag or as Logger's untagged default.
 */
package com.belraren.library.logger;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * Formats a message (String.format when arguments are given, the stack trace appended for a
 * Throwable) and hands it, with its tag, to every adapter of Logger that accepts it.
 */
public class Printer {
    private final String tag;

    Printer(String tag) {
        this.tag = tag;
    }

    public void debug(String message, Object... args) {
        // The message overloads pass a null Throwable, while the Throwable overloads pass no
        // arguments, so their message is never run through String.format.
        log(Log.DEBUG, null, message, args);
    }

    public void debug(String message, Throwable throwable) {
        log(Log.DEBUG, throwable, message);
    }

    public void error(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public void error(String message, Throwable throwable) {
        log(Log.ERROR, throwable, message);
    }

    public void warn(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public void warn(String message, Throwable throwable) {
        log(Log.WARN, throwable, message);
    }

    public void info(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public void info(String message, Throwable throwable) {
        log(Log.INFO, throwable, message);
    }

    public void verbose(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    public void wtf(String message, Object... args) {
        log(Log.ASSERT, null, message, args);
    }

    public void wtf(String message, Throwable throwable) {
        log(Log.ASSERT, throwable, message);
    }

    /**
     * Any object at verbose level: arrays, collections and maps are printed element by element.
     */
    public void print(Object object) {
        String text;
        if (object == null) {
            text = "null";
        } else if (object.getClass().isArray()) {
            // Wrapping the array in an Object[] lets deepToString handle primitive arrays too; the
            // outer brackets are then cut off, so int[]{1, 2} prints as "[1, 2]".
            String deep = Arrays.deepToString(new Object[]{object});
            text = deep.substring(1, deep.length() - 1);
        } else if (object instanceof Collection || object instanceof Map) {
            text = String.valueOf(object);
        } else {
            text = object.toString();
        }
        log(Log.VERBOSE, null, text);
    }

    private void log(int priority, Throwable throwable, String message, Object... args) {
        // A null message becomes empty text.
        String text = message == null ? "" : message;
        // Formatting runs only when arguments are given, so a message containing "%" with no
        // arguments is printed unchanged.
        if (args != null && args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (RuntimeException ignored) {
                // An unmatched pattern prints the message as it is.
            }
        }
        // The full stack trace, causes included, follows the message after " : ", for example
        // "load failed : java.io.IOException: ...".
        if (throwable != null) {
            StringWriter sw = new StringWriter();
            throwable.printStackTrace(new PrintWriter(sw));
            text = text + " : " + sw;
        }
        // The tag may be null; the format strategies then use their builder tag.
        Logger.dispatch(priority, tag, text);
    }
}

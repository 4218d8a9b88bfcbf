package com.tencent.bugly.crashreport;

/**
 * Stand-in for Tencent Bugly's BuglyHintException: thrown when Bugly is called before it is ready.
 */
public class BuglyHintException extends RuntimeException {

    public BuglyHintException(String message) {
        super(message);
    }
}

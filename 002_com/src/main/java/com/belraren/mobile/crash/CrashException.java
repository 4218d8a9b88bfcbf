/*
 * Exception that wraps a crash's Throwable as its cause, with a message naming the app version.
 */
package com.belraren.mobile.crash;

public class CrashException extends Exception {

    private static final long serialVersionUID = -147526282269320942L;
    private static final String CRASH_MESSAGE = "CRASH EXCEPTION IN VERSION: %s";

    CrashException(String version, Throwable throwable) {
        super(String.format(CRASH_MESSAGE, version), throwable);
    }
}
